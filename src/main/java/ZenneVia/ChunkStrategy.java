package ZenneVia;

import java.util.HashMap;
import java.util.Map;

/**
 * How an UPSERT tells the rows to insert from those to update (BatchRowWriter's sink): it learns the
 * sheet's rows by the value of the key column, reading the key column of the sheet (GET sheets/{id}) a
 * page at a time, up to the first page that is not full. A row whose key value the sheet has is an UPDATE of that row (findRowId gives its RowId),
 * else an INSERT; a row without a key value is UN_SUPPORTED. The subclasses choose when pages are read.
 */
public abstract class ChunkStrategy implements CommandListener {
    private RequestContext context;
    private ParameterSource props;
    private String sheetId;
    private String keyColumn;
    private String keyColumnId;
    private int pageSize;
    private int pagesRead;
    // the rows of the page being read (the last row's id), and whether a page after it may have rows
    private int pageRows;
    private String lastRowId;
    private boolean more;
    // the RowId of the sheet's row by its key value
    private final Map<String, String> rowIds = new HashMap<String, String>();

    /**
     * Primes the strategy for a sheet: the request's context and parameters, the sheet's id, the key
     * column (its name and column id), the sheet's row count as the columns were read (the factory's
     * choice; the sheet may have changed since) and the rows in a page.
     */
    public void prepare(RequestContext context, ParameterSource props, DataConnection connection, String sheetId, String keyColumn,
            String keyColumnId, int maxRows, int pageSize) throws ProcedureException {
        this.context = context;
        this.props = props;
        this.sheetId = sheetId;
        this.keyColumn = keyColumn;
        this.keyColumnId = keyColumnId;
        // A size of zero or less becomes 1, so the full-page test in readPage still ends.
        this.pageSize = Math.max(pageSize, 1);
        this.pagesRead = 0;
        this.more = true;
        // A reused strategy must not classify against another sheet's keys.
        rowIds.clear();
    }

    public BatchOperation classify(RowAccessor row) throws ProcedureException {
        String key = row.getValue(keyColumn);
        // A blank key never reaches contains, so no page is read for it.
        if (StringUtils.isBlank(key)) {
            return BatchOperation.UN_SUPPORTED;
        }
        return contains(key) ? BatchOperation.UPDATE : BatchOperation.INSERT;
    }

    // the RowId of the sheet's row with the key value, null when none is known
    public String findRowId(String key) {
        return key == null ? null : rowIds.get(key);
    }

    // whether the sheet has a row with the key value
    protected abstract boolean contains(String key) throws ProcedureException;

    // reads the next page of the sheet's key column; false when every page has been read
    protected boolean readPage() throws ProcedureException {
        if (!more) {
            return false;
        }
        // Pages count from 1, so the counter is raised before it goes into the URL.
        pagesRead++;
        pageRows = 0;
        ParameterSource bag = context.createResult();
        // The request parameters are copied first, and the sets below override them.
        ParameterSource.copy(props, bag, true);
        // With sheet 5, column 7 and page size 100, the first request is
        // sheets/5?columnIds=7&pageSize=100&page=1.
        bag.set("url", props.get("baseurl") + "sheets/" + sheetId + "?columnIds=" + keyColumnId + "&pageSize=" + pageSize
                + "&page=" + pagesRead);
        bag.set("requesttype", "GET");
        bag.set("postdata", "");
        bag.set("jsonPath", "/json/rows");
        bag.set("subJsonPath", "/json/rows/cells");
        bag.add("elementmap:path", "/json/rows/id");
        bag.add("elementmap:name", "rowid");
        context.execute(new JsonRestDataSource(), bag, this);
        // A short page is the last. A full last page costs one more request, which finds no rows.
        more = pageRows >= pageSize;
        return true;
    }

    @Override
    public void processItem(ParameterSource cell) throws ProcedureException {
        String value = cell.get("cells_value");
        // One item arrives per cell, and rows are counted when the rowid changes.
        if (!StringUtils.isEqual(cell.get("rowid"), lastRowId)) {
            lastRowId = cell.get("rowid");
            pageRows++;
        }
        if (StringUtils.equalsIgnoreCase(cell.get("cells_columnId"), keyColumnId) && !StringUtils.isBlank(value)) {
            // For a duplicate key, the first row read keeps it. Key values match exactly, while
            // the column id matches ignoring case.
            rowIds.putIfAbsent(value, cell.get("rowid"));
        }
    }
}
