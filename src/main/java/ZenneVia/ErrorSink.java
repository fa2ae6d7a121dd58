package ZenneVia;

/**
 * A ChunkStrategy that reads all the sheet's pages when primed. A row it can't tell is an error
 * (BatchRowWriter).
 */
public class ErrorSink extends ChunkStrategy {

    @Override
    public void prepare(RequestContext context, ParameterSource props, DataConnection connection, String sheetId, String keyColumn,
            String keyColumnId, int maxRows, int pageSize) throws ProcedureException {
        super.prepare(context, props, connection, sheetId, keyColumn, keyColumnId, maxRows, pageSize);
        // Reads every page up front, so contains() sees all of the sheet's rows and not only the
        // first page.
        while (readPage()) {
            // the next page
        }
    }

    @Override
    protected boolean contains(String key) {
        // A key with no row id found counts as absent.
        return findRowId(key) != null;
    }
}
