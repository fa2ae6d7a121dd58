package ZenneVia;

/**
 * A ChunkStrategy that reads all the sheet's pages when primed. A row it can't tell is an error
 * (BatchRowWriter).
 */
public class ErrorSink extends ChunkStrategy {

    @Override
    public void write(RequestContext context, Properties2 props, DataConnection connection, String sheetId, String keyColumn,
            String keyColumnId, int maxRows, int pageSize) throws ProcedureException {
        super.write(context, props, connection, sheetId, keyColumn, keyColumnId, maxRows, pageSize);
        while (readPage()) {
            // the next page
        }
    }

    @Override
    protected boolean contains(String key) {
        return escape(key) != null;
    }
}
