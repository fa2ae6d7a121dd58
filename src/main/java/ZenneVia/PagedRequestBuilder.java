/*
 * Builds and runs one paged GET request for a table. execute reads table metadata from rowCache,
 * puts element mappings, JSON paths and the URL into props, chains row handlers, and runs a
 * JsonRestDataSource with this as listener. processItem records the total row count and passes
 * each item to the handler chain. Later pages are then queued on the context's page provider. With
 * token pagination, the data source's last key is queued; otherwise, when no rows@next value was
 * given, page numbers 2 to n are queued.
 */
package ZenneVia;

import java.util.Hashtable;

public class PagedRequestBuilder extends BaseCommand implements CommandListener, ResultListener {
    /**
     * Each new handler is built around the previous chain, so HeaderChain, when present, is
     * created first and sits innermost.
     */
    private RowHandler chain = null;
    /**
     * Set by processItem and read by addPageRequests as the row count.
     */
    private int totalRows = 0;
    private boolean useTokenPagination;

    enum ObjectKind {
        REPORT,
        SHEET,
        UNKNOWN
    }

    @Override
    public void execute(RequestContext ctx) throws ProcedureException {
        init(ctx);
        loadSheet(ctx);
        // An unfiltered Info_Folders query is handed to a HierarchyPager, and no request is made
        // here.
        if (StringUtils.equalsIgnoreCase(this.tableName, "Info_Folders") && !this.rowCache.isFiltered()) {
            ctx.setHandler(new HierarchyPager());
            return;
        }
        this.hideFormattingCharacters = StringUtils.toBoolean(this.connection.get("HideFormattingCharacters"), false);
        // ValueSource defaults to Auto, and unrecognized values also map to Auto.
        this.displayMode = parseDisplayMode(StringUtils.defaultIfNull(this.connection.get("ValueSource"), "Auto"));
        ObjectKind type = ObjectKind.UNKNOWN;
        TableInfo tableInfo = this.rowCache.getTableInfo();
        ColumnSet columns = this.rowCache.getColumns();
        this.useTokenPagination = StringUtils.toBoolean(tableInfo.get("other:useTokenPagination"), false);
        String xpath = null;
        boolean header = StringUtils.toBoolean(this.connection.get("Header"), false);
        boolean hasObjectType = !StringUtils.isNullOrEmpty(tableInfo.get("OTHER:OBJECTTYPE"));
        boolean attachment = StringUtils.equalsIgnoreCase(this.tableName, "Info_Attachments");
        String row;
        // Tables with an object type read rows from /json/rows and map each row id to rowid. The
        // type reports gives REPORT; any other non-empty type gives SHEET.
        if (hasObjectType) {
            if (StringUtils.equalsIgnoreCase(tableInfo.get("OTHER:OBJECTTYPE"), "reports")) {
                type = ObjectKind.REPORT;
            } else {
                type = ObjectKind.SHEET;
            }
            row = "/json/rows";
            this.props.add("elementmap:path", "/json/rows/id");
            this.props.add("elementmap:name", "rowid");
        } else {
            // Without an object type, the row path and sub path come from rowCache. Each column
            // adds an aggregate mapping if it has one, else an output-name mapping; a column with
            // neither adds no mapping.
            row = this.rowCache.resolvePath(tableInfo.get("other:relativexpath"));
            xpath = this.rowCache.getSubPath();
            for (ColumnInfo ci : columns.getColumns()) {
                String expression = ci.getAttribute("other:aggregatexpath");
                String outputName = ci.getAttribute("other:outputName");
                String columnPath = row;
                // For Info_Comments with a discussion filter, DiscussionId gets a single-path
                // mapping on the row path and skips the usual mappings. Without the filter, every
                // column except DiscussionId is mapped against the sub path.
                if (StringUtils.equalsIgnoreCase(this.tableName, "Info_Comments")) {
                    if (this.rowCache.hasDiscussionFilter()) {
                        if (StringUtils.equalsIgnoreCase(ci.getName(), "DiscussionId")) {
                            SheetHelper.addMapping("other:singleRelativeXPath", this.props, ci, columnPath);
                            continue;
                        }
                    } else if (!StringUtils.equalsIgnoreCase(ci.getName(), "DiscussionId")) {
                        columnPath = xpath;
                    }
                }
                if (!StringUtils.isNullOrEmpty(expression)) {
                    SheetHelper.addAggregateMapping(ci, this.props, "other:aggregatexpath", "aggregatexpaths#", "aggregatenames#", columnPath);
                } else if (!StringUtils.isNullOrEmpty(outputName)) {
                    SheetHelper.addMapping("other:outputName", this.props, ci, columnPath);
                }
            }
        }
        int pageSize = BaseCommand.getPageSize(this.tableName, this.props, this.connection);
        // Holds the page number, or the last key under token pagination; an empty value means page
        // 1 and no lastKey parameter.
        String nextUrl = this.props.get("rows@next");
        this.props.set("UseTokenPagination", StringUtils.toStringValue(this.useTokenPagination));
        // Both total counts are mapped so that processItem can read whichever one the response
        // carries.
        this.props.add("elementmap:path", "/json/totalCount");
        this.props.add("elementmap:name", "totalCount");
        this.props.add("elementmap:path", "/json/totalRowCount");
        this.props.add("elementmap:name", "totalRowCount");
        this.props.set("jsonPath", row);
        this.props.set("subJsonPath", xpath);
        this.props.set("url", buildUrl(tableInfo, type, pageSize, nextUrl, hasObjectType));
        this.props.set("requesttype", "GET");
        this.props.set("isinfo", StringUtils.toStringValue(StringUtils.startsWith(tableInfo.getName(), "Info_", true)));
        if (header) {
            this.chain = new HeaderChain();
        }
        // Sheets and reports get a CellValueMapper; other tables may get attachment and
        // extra-filter handlers instead.
        if (type != ObjectKind.UNKNOWN) {
            this.chain = new CellValueMapper(this.chain, columns, type, this.displayMode, this.hideFormattingCharacters);
        } else {
            if (attachment) {
                this.chain = new AttachmentChain(this.chain);
            }
            Hashtable extraFilters = this.rowCache.getExtraFilters();
            if (extraFilters.size() > 0) {
                this.chain = new HashtableChain(this.chain, extraFilters);
            }
        }
        JsonRestDataSource ds = new JsonRestDataSource();
        this.context.execute(ds, this.props, this);
        boolean lastRequest = StringUtils.isNullOrEmpty(nextUrl);
        // Token pagination queues only the next key after each request. Page-number pagination
        // queues all remaining pages at once, and only after the request that had no rows@next
        // value.
        if (this.useTokenPagination) {
            PageProvider pageProvider = (PageProvider) this.context.getAttribute("pageprovider");
            String lastKey = ds.getLastKey();
            if (!StringUtils.isNullOrEmpty(lastKey)) {
                pageProvider.addToken(lastKey);
            }
        } else if (lastRequest) {
            addPageRequests(pageSize, this.totalRows);
        }
    }

    private String buildUrl(TableInfo tableInfo, ObjectKind type, int pageSize, String nextUrl, boolean hasObjectType) throws ProcedureException {
        UrlBuilder url;
        if (hasObjectType) {
            // Sheets and reports are addressed as baseUrl + object type + "/" + view id.
            url = new UrlBuilder(this.baseUrl + tableInfo.get("OTHER:OBJECTTYPE") + "/" + tableInfo.get("OTHER:VIEWID"));
        } else {
            url = new UrlBuilder(this.baseUrl + this.rowCache.getResourcePath() + this.rowCache.getResourceSuffix());
        }
        boolean lastRequest = StringUtils.isNullOrEmpty(nextUrl);
        if (this.rowCache.supportsPaging()) {
            addPagingParams(pageSize, nextUrl, url, lastRequest);
        }
        // The level parameter is added only to a report request without a rows@next value.
        if (lastRequest && type == ObjectKind.REPORT) {
            url.addParameter("level", this.connection.get("ReportCompatibilityLevel"));
        }
        return url.toString();
    }

    private void addPagingParams(int pageSize, String nextUrl, UrlBuilder url, boolean lastRequest) throws ProcedureException {
        if (!this.useTokenPagination) {
            url.addParameter("pageSize", StringUtils.fromInt(pageSize));
            // page falls back to 1 when nextUrl is empty or not a number; for example, nextUrl "3"
            // gives page=3.
            url.addParameter("page", StringUtils.fromInt(StringUtils.parseInt(nextUrl, 1)));
            return;
        }
        url.addParameter("paginationType", "token");
        url.addParameter("maxItems", StringUtils.fromInt(pageSize));
        // lastKey is omitted from the request that has no rows@next value.
        if (!lastRequest) {
            url.addParameter("lastKey", nextUrl);
        }
    }

    private CellDisplayMode parseDisplayMode(String s) {
        if (StringUtils.equalsIgnoreCase(s, "Value")) {
            return CellDisplayMode.Value;
        }
        if (StringUtils.equalsIgnoreCase(s, "DisplayValue")) {
            return CellDisplayMode.DisplayValue;
        }
        return CellDisplayMode.Auto;
    }

    protected void addPageRequests(int pageSize, int rowCount) throws ProcedureException {
        // Filtered queries and page sizes of zero or less queue no further pages.
        if (!this.rowCache.isFiltered()) {
            if (pageSize <= 0) {
                return;
            }
            int rowLimit = this.rowCache.getMaxRows();
            // Pages are queued only when the row limit is unset (-1) or above one page, and there
            // are more rows than one page. For example, 250 rows with page size 100 and no limit
            // gives ceil(2.5) = 3, so tokens "2" and "3" are queued; with a limit of 150,
            // ceil(1.5) = 2 queues only "2".
            if ((rowLimit == -1 || rowLimit > pageSize) && rowCount > pageSize) {
                PageProvider pageProvider = (PageProvider) this.context.getAttribute("pageprovider");
                if (pageProvider == null) {
                    return;
                }
                int pageCount = (int) Math.ceil((double) (rowLimit == -1 ? rowCount : Math.min(rowLimit, rowCount)) / pageSize);
                for (int pageNumber = 2; pageNumber <= pageCount; pageNumber++) {
                    pageProvider.addToken(StringUtils.fromInt(pageNumber));
                }
            }
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        int totalRowCount = StringUtils.parseInt(item.get("totalRowCount", 0), -1);
        int totalCount = StringUtils.parseInt(item.get("totalCount", 0), -1);
        // totalRowCount is preferred, and totalCount is used when it is missing (-1). If both are
        // missing, totalRows is -1 and addPageRequests queues nothing.
        this.totalRows = totalRowCount == -1 ? totalCount : totalRowCount;
        if (this.chain != null) {
            this.chain.processRow(item);
        }
        // When find reports 0 for emptyItem, the context is stopped; finish is called for every
        // item either way.
        if (item.find("emptyItem") == 0) {
            this.context.stop();
        }
        this.context.finish();
    }
}
