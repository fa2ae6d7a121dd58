package ZenneVia;

/**
 * One step of the chain a row read from the API goes through before it is output: each step runs
 * its parent first, then changes the row. A step marks a row that is not one of the table's rows
 * with SKIP.
 */
public class RowHandler {
    public static final String SKIP = "json:skip";

    private final RowHandler parent;

    public RowHandler(RowHandler parent) {
        this.parent = parent;
    }

    /**
     * Runs the parent's step before this one, so the steps change the row from the root of the
     * chain down. A null parent ends the chain.
     */
    public void processRow(ParameterSource row) throws ProcedureException {
        if (parent != null) {
            parent.processRow(row);
        }
    }
}
