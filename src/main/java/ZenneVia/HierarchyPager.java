package ZenneVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * HierarchyPager walks a Smartsheet item hierarchy (workspaces, folders, sheets,
 * reports, etc.) using page tokens and yields one row per discovered item.
 */
public class HierarchyPager extends BaseCommand implements CommandListener, ResultListener {

    /** Item types that can be returned from the hierarchy endpoints. */
    enum ItemType { FOLDER, SHEET, REPORT, TEMPLATE, DASHBOARD }

    /**
     * Static and shared by every instance. Nothing here clears traceLog, so it keeps growing while
     * tracing is on.
     */
    public static boolean traceEnabled = false;                // When set, every created page token is logged.
    public static final StringBuilder traceLog = new StringBuilder("\n\n********** Hierarchy Page Tokens Trace **********\n");

    /**
     * Keys are lowercase, so a type string in any other case maps to null.
     */
    private static final Hashtable<String, ItemType> typesByName = new Hashtable<>();

    private PageToken token;                                 // Active page token for the current fetch.
    private HashSet<ItemType> allowedTypes;                  // Types allowed by the filter.
    private boolean includeObjects;                          // True when source table is Info_Objects.
    private boolean includeFolders;                          // True when source table is Info_Folders.
    private boolean rootQuery;                               // True when no parent folder filter was given.

    private PageProvider pageProvider;                       // Mechanism used to queue page tokens for discovered parents.
    private ColumnSet resultColumns;                         // Parsed output columns for the source table.
    private Hashtable mirroredFields;                        // Maps output column -> filter value to prefill.

    static {
        // Initialize the type lookup for fast mapping when rows are processed.
        typesByName.put("folder", ItemType.FOLDER);
        typesByName.put("sheet", ItemType.SHEET);
        typesByName.put("report", ItemType.REPORT);
        typesByName.put("template", ItemType.TEMPLATE);
        typesByName.put("dashboard", ItemType.DASHBOARD);
        // Both "sight" and "dashboard" map to DASHBOARD, so a Type filter with either name selects
        // dashboards.
        typesByName.put("sight", ItemType.DASHBOARD);        // API returns "sight" for dashboards.
    }

    /**
     * Initializes the builder based on the incoming row scan. Either seeds the
     * page tokens from the filters or fetches the page of the given token.
     */
    @Override
    public void execute(RequestContext rs) throws ProcedureException {
        init(rs);
        loadQuery(rs);

        // Resolve the schema/table information from the outer query.
        QueryNode node = query.getStatement();
        TableInfo source = SheetHelper.getTableInfo(connection, node.getTable().getName(), true);
        tableName = source.getName();
        resultColumns = SheetHelper.getSheetInfo(connection, tableName);

        // Further pages and child folders are fetched only through tokens queued on this provider.
        pageProvider = (PageProvider)rs.getAttribute("pageprovider");
        includeObjects = StringUtils.isEqual(tableName, "Info_Objects");
        includeFolders = StringUtils.isEqual(tableName, "Info_Folders");
        // Build the type filter from the source table.
        if (includeObjects) {
            // Only Info_Objects honours a Type filter. Info_Folders returns folders only, and any
            // other table returns templates only.
            allowedTypes = typesFilter(node.getWhere());
        } else if (includeFolders) {
            allowedTypes = new HashSet<>();
            allowedTypes.add(ItemType.FOLDER);
        } else {
            allowedTypes = new HashSet<>();
            allowedTypes.add(ItemType.TEMPLATE);
        }

        // If the virtual table already gave us a page token resume at it;
        // otherwise seed the tokens from the query filters.
        String nextToken = rs.getParameter("rows@next");
        // The first call only queues seed tokens and fetches nothing. Each later call fetches
        // exactly one page for the token it was given.
        if (StringUtils.isNullOrEmpty(nextToken)) {
            addWorkspaceFolders(node.getWhere());          // seed token(s) onto pageProvider
        } else { // Resume paging at the issued token.
            String parentIdCol = includeFolders ? "ParentFolderId" : "FolderId";
            List parents = readStrings(node.getWhere(), parentIdCol);
            // Recomputed on every resumed call from the same filter. It decides whether discovered
            // folders are queued for a recursive walk.
            rootQuery = parents.isEmpty();
            token = new PageToken(nextToken);
            fetchPage();
        }
    }

    /**
     * Seeds the pipeline from WHERE clause criteria (WorkspaceId, RootFolderId,
     * FolderId) or falls back to the list of all workspaces.
     */
    private void addWorkspaceFolders(SqlExpression filter) throws ProcedureException {
        // The starting tokens come from the "RootFolderId", "FolderId" and "WorkspaceId"
        // filters of the WHERE clause; without any of them every workspace is queued.

        String rootFilter = SheetHelper.getFilterValue(filter, "RootFolderId");

        List workspaceFilters = readStrings(filter, "WorkspaceId");
        String folderFilterColumn = this.includeFolders ? "ParentFolderId" : "FolderId";
        List folderFilters = readStrings(filter, folderFilterColumn);

        boolean hasRootFilter = !StringUtils.isNullOrEmpty(rootFilter);
        boolean hasWorkspaceFilters = workspaceFilters.size() > 0;
        boolean hasFolderFilters = folderFilters.size() > 0;

        // RootFolderId can't be combined with the WorkspaceId/FolderId filters.
        if (hasRootFilter && (hasWorkspaceFilters || hasFolderFilters))
        {
            throw ErrorFactory.create("The RootFolderId filter can't be used together with the WorkspaceId or FolderId filters to query '{0}'.", tableName);
        }

        // Precedence is RootFolderId, then folder filters, then workspace filters. When both
        // folder and workspace filters are given, the workspace filters are ignored.
        if (hasRootFilter)
        {
            // Start at the root folder.
            PageToken t = new PageToken(null, rootFilter, null, null);
            // Seed tokens carry no lastKey, so the first page of each start point is fetched.
            this.pageProvider.addToken(t.token);
        }
        else if (hasFolderFilters)
        {
            // Start at each filtered folder.
            for (String s : (List<String>) folderFilters)
            {
                PageToken t = new PageToken(null, s, null, null);
                this.pageProvider.addToken(t.token);
            }
        }
        else if (hasWorkspaceFilters)
        {
            // Start at each filtered workspace.
            for (String s : (List<String>) workspaceFilters)
            {
                PageToken t = new PageToken(s, null, null, null);
                this.pageProvider.addToken(t.token);
            }
        }
        else
        {
            // Start at every workspace.
            ParameterSource[] workspaces = SqlRunner.select("SELECT Id FROM Info_Workspaces", connection);
            for (ParameterSource workspace : workspaces) {
                String workspaceId = workspace.get("Id");
                PageToken t = new PageToken(workspaceId, null, null, null);
                this.pageProvider.addToken(t.token);
            }
        }
    }

    /**
     * Applies explicit Type filters to the allowed set; when none are provided we
     * permit every discovered resource type.
     */
    private HashSet<ItemType> typesFilter(SqlExpression filter) {
        List typeFilters = readStrings(filter, "Type");
        HashSet desired = new HashSet<>();
        // With no Type filter every type is allowed. Unknown names are skipped, so a filter naming
        // only unknown types gives an empty set and no rows.
        if (typeFilters.isEmpty()) {
            for (ItemType t : ItemType.values()) desired.add(t);
        } else {
            for (Object o : typeFilters) {
                String typeName = o.toString();
                ItemType t = typesByName.get(typeName);
                if (t != null) desired.add(t);
            }
        }
        return desired;
    }

    /** Reads one or more WHERE-clause string filters by column name. */
    private static List<String> readStrings(SqlExpression node, String columnName) {
        List<String> result = new ArrayList<>();
        // A single filter value is used when present. Otherwise every value for the column is
        // collected, and the list is empty when there are none.
        String s = SheetHelper.getFilterValue(node, columnName);
        if (!StringUtils.isNullOrEmpty(s)) result.add(s);
        else SheetHelper.collectFilterValues(node, result, columnName);
        return result;
    }

    /**
     * Pulls the next page from the Smartsheet API using the current token and
     * passes each returned item to processItem().
     */
    private void fetchPage() throws ProcedureException {
        // build the request properties
        buildRequestParams();

        // the url will have a {workspaceId} or {folderId} param depending if we are top level or not
        String urlFormat, urlParamValue;
        // A token with a folder id lists that folder's children. Otherwise it lists the children
        // of the workspace.
        if (StringUtils.isNullOrEmpty(this.token.folderId)) {
            // folder is not set on the token, so we are discovering workspace
            urlFormat = "{0}workspaces/{1}/children";
            urlParamValue = this.token.workspaceId;
        }
        else {
            // folder is set on the token, so we are discovering folder
            urlFormat = "{0}folders/{1}/children";
            urlParamValue = this.token.folderId;
        }

        String url = StringUtils.format(urlFormat, new String[] {this.baseUrl, urlParamValue});
        UrlBuilder u = new UrlBuilder(url);

        // filter on resource types
        StringBuilder childrenResourceTypes = new StringBuilder("folders");
        // "folders" is always requested so processItem can queue subfolders. Example: allowedTypes
        // {REPORT, DASHBOARD} gives "folders,reports,sights".
        if (this.allowedTypes.contains(ItemType.SHEET) || this.allowedTypes.contains(ItemType.TEMPLATE))
            childrenResourceTypes.append(",sheets");
        if (this.allowedTypes.contains(ItemType.REPORT))
            childrenResourceTypes.append(",reports");
        if (this.allowedTypes.contains(ItemType.TEMPLATE))
            childrenResourceTypes.append(",templates");
        if (this.allowedTypes.contains(ItemType.DASHBOARD))
            childrenResourceTypes.append(",sights");

        u.addParameter("childrenResourceTypes", childrenResourceTypes.toString());
        // Page size is resolved per table from the connection and properties.
        u.addParameter("maxItems", StringUtils.fromInt(BaseCommand.getPageSize(tableName, this.props, connection)));

        // if we are grabbing the next page, then we set the lastKey
        if (!StringUtils.isNullOrEmpty(this.token.lastKey))
            u.addParameter("lastKey", this.token.lastKey);

        this.props.set("url", u.toString());
        this.props.set("UseTokenPagination", "true");

        // make the call to smartsheet, with this object receiving the items
        JsonRestDataSource ds = new JsonRestDataSource();
        this.context.execute(ds, this.props, this);

        // iff the server gave us a lastKey, then add a token for it
        String lastKey = ds.getLastKey();
        if (!StringUtils.isNullOrEmpty(lastKey))
        {
            // if we have more than 1 page, add a page token for the next one
            PageToken t = new PageToken(this.token.workspaceId, this.token.folderId, this.token.parentFolderId, lastKey);
            this.pageProvider.addToken(t.token);
        }

    }

    /**
     * Maps the REST response at {@code /json/data} to the output columns and
     * records the mirrored column values.
     */
    private void buildRequestParams() throws ProcedureException {
        String jsonPath = "/json/data";

        //
        // set up the request session parameters, such as elementMap:X to setup the json mapping

        for (ColumnInfo column : this.resultColumns.getColumns()) {
            recordMirror(column);

            String column_jsonPath = column.getAttribute("other:outputName");
            // Mirroring is recorded before this check, so a mirrored column does not need a JSON
            // mapping.
            if (StringUtils.isNullOrEmpty(column_jsonPath)) continue;

            SheetHelper.addMapping("other:outputName", this.props, column, jsonPath);
        }

        if (!this.includeObjects) {
            // processItem classifies every item by its "type" value, which here comes from the
            // resourceType field.
            this.props.add("elementMap:path", "/json/data/resourceType");
            this.props.add("elementMap:name", "type");
        }

        this.props.set("requestType", "GET");
        this.props.set("jsonPath", jsonPath);
        this.props.set("UseVectorItems", "false");
    }

    /**
     * Records the WHERE-clause value of a mirrored column so it can be copied
     * into every row in processItem().
     */
    private void recordMirror(ColumnInfo column) {

        // Only columns flagged as mirror take their value from the filter.
        boolean useMirror = StringUtils.toBoolean(column.getAttribute("other:mirror"), false);
        if (!useMirror) return;

        // Created lazily. It stays null when no column is mirrored, and applyMirrorFields then
        // copies nothing.
        if (mirroredFields == null) mirroredFields = new Hashtable();

        String outputName = column.getName();

        SqlExpression filter = this.query.getStatement().getWhere();
        String value = SheetHelper.getFilterValue(filter, outputName);
        // A mirrored column with no filter value is not recorded, so its rows keep whatever the
        // response mapped.
        if (StringUtils.isNullOrEmpty(value)) return;

        mirroredFields.put(outputName, value);
    }

    /**
     * Processes each JSON row returned from the service. Queues pages for
     * discovered folders, filters by type, applies mirrored fields and emits
     * rows via the context.
     */
    @Override
    public void processItem(ParameterSource item) throws ProcedureException {
        // Normalize the row into a typed ItemType.
        String typeStr = item.get("type");
        // Unknown type strings map to null. Null is never in allowedTypes, so such items are
        // dropped after the folder check.
        ItemType type = typesByName.get(typeStr);

        // Without a parent folder filter, the children of each folder found are queued as well.
        if (type == ItemType.FOLDER && this.rootQuery)
        {
            String folderId = item.get("id");
            PageToken t = new PageToken(this.token.workspaceId, folderId, this.token.folderId, null);
            this.pageProvider.addToken(t.token);
        }

        //
        // apply the filters

        // skip the types that were not requested
        if (!allowedTypes.contains(type)) return;

        // Mirrored values are written before the type, folder and workspace columns, so those
        // later writes win on a shared name.
        applyMirrorFields(item);

        // Emit type based on source table.
        if (this.includeObjects) {
            // Report "sight" items as "dashboard".
            String typeOut = type == ItemType.DASHBOARD ? "dashboard" : typeStr;
            item.set("type", typeOut);
        }

        if (this.includeFolders) {
            // Include the ParentFolderId.
            item.set("ParentFolderId", this.token.folderId);
        }
        else {
            // Map the FolderId.
            item.set("FolderId", this.token.folderId);
        }

        // Taken from the token, so items in nested folders report the workspace the walk started
        // in.
        item.set("WorkspaceId", this.token.workspaceId);

        // Tell the engine to finalize the row.
        this.context.finish();
    }

    /**
     * Injects mirrored filter values into the current row.
     */
    private void applyMirrorFields(ParameterSource item) throws ProcedureException {
        if (mirroredFields == null) return;

        for (Enumeration e = mirroredFields.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            String value = (String)mirroredFields.get(key);
            item.set(key, value);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    /** Page token holding the workspace, folder, parent folder and last key of a page. */
    final class PageToken
    {
        public PageToken(String workspaceId, String folderId, String parentFolderId, String lastKey)
        {
            this.workspaceId = workspaceId;
            this.folderId = folderId;
            this.parentFolderId = parentFolderId;
            this.lastKey = lastKey;

            this.buildToken();

            // Only tokens built from parts are logged. Tokens parsed from a string are not.
            if (HierarchyPager.traceEnabled)
                traceLog.append(this.token).append("\n");
        }

        public String token; 
        public String workspaceId;
        public String folderId;
        public String parentFolderId;
        public String lastKey;
    
        private void buildToken()
        {
            // Example: ("12", null, null, "k") gives
            // "workspaceId:12|folderId:|parentFolderId:|lastKey:k". Null parts become empty text.
            String tokenFormat = "workspaceId:{0}|folderId:{1}|parentFolderId:{2}|lastKey:{3}";
            this.token = StringUtils.format(tokenFormat, new String[] { StringUtils.defaultIfEmpty(this.workspaceId, ""), StringUtils.defaultIfEmpty(this.folderId, ""), StringUtils.defaultIfEmpty(this.parentFolderId, ""), StringUtils.defaultIfEmpty(this.lastKey, "") });        
        }
    
        public PageToken(String token)
        {
            this.token = token;
            parseToken();
        }
    
        private void parseToken()
        {
            // Expects exactly four '|'-separated "name:value" parts. Values must not contain '|'
            // or ':', and an empty value is read back as null.
            String[] parts = StringUtils.split(this.token, "|");
    
            for (int i = 0; i < 4; i++)
            {
                // split on the colon to get the value
                String value = StringUtils.defaultIfEmpty(StringUtils.split(parts[i], ":")[1], null);
    
                if (i == 0 /* workspaceId */) this.workspaceId = value;
                else if (i == 1 /* folderId */) this.folderId = value;
                else if (i == 2 /* parentFolderId */) this.parentFolderId = value;
                else /* lastKey */ this.lastKey = value;
            }
        }
    }
}
