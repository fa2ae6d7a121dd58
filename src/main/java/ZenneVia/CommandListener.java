package ZenneVia;

/**
 * Receives the rows of a data source run through RequestContext.execute. The row is the running
 * context's current output row: finish() on the context outputs it.
 */
public interface CommandListener {

    /**
     * Called once for each row; finish() at this point outputs that row.
     */
    void processItem(ParameterSource item) throws ProcedureException;
}
