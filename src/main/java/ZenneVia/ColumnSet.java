package ZenneVia;

/**
 * The columns of a table (of a procedure: its inputs and outputs), in order.
 */
public class ColumnSet {
    private final ColumnInfo[] columns;

    public ColumnSet(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public int size() {
        return columns.length;
    }

    public ColumnInfo getColumn(int index) {
        return columns[index];
    }

    // the column with the name (in any case); throws when there is none
    public ColumnInfo getColumn(String name) throws ProcedureException {
        for (ColumnInfo c : columns) {
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw ErrorFactory.create("The column {0} does not exist.", name);
    }
}
