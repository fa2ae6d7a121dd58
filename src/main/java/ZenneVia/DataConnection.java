package ZenneVia;

import java.util.Map;
import java.util.TreeMap;

/**
 * The driver's connection as the engine and the commands see it: the connection properties (names in any
 * case), the catalog and schema of the tables, the SQL functions, the #TEMP tables, and the provider that
 * serves the other tables (see DataProvider). The rewrite steps read table columns through it as their
 * QueryContext.
 */
public class DataConnection implements QueryContext {
    public static final String CATALOG = "CData";
    public static final String SCHEMA = "Smartsheet";

    // the properties whose absence the code does not handle itself
    private static final String[][] DEFAULTS = {
        { "Region", "GLOBAL" },
        { "RowScanDepth", "100" },
        { "PageSize", "1000" },
    };

    /**
     * Keys ignore case, so "timeout" and "Timeout" are one property, and setProperty replaces a
     * default whatever case it is given in.
     */
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final FunctionResolver functionResolver = new FunctionResolver();
    private final TableLookup tableLookup = new TableLookup();
    private DataProvider provider;
    private DriverLogger logger;
    private final String catalog;
    private final String schema;
    // the most rows a result gives under a trial licence, 0 for all
    public int trialRowsLimit = 0;

    public DataConnection() {
        this(CATALOG, SCHEMA);
    }

    public DataConnection(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
        // The defaults go in first so that setProperty can replace them.
        for (String[] d : DEFAULTS) {
            properties.put(d[0], d[1]);
        }
    }

    // the value of a connection property, null when it is not set
    public String get(String name) {
        return properties.get(name);
    }

    public boolean getBoolean(String name, boolean dflt) {
        return StringUtils.toBoolean(get(name), dflt);
    }

    public int getInt(String name, int dflt) {
        return StringUtils.parseInt(get(name), dflt);
    }

    public void setProperty(String name, String value) {
        // Null removes the property, defaults included, so get then returns null rather than the
        // default.
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public FunctionResolver getFunctionResolver() {
        return functionResolver;
    }

    // the #TEMP tables of the connection
    public TableLookup getTableLookup() {
        return tableLookup;
    }

    // the provider of the tables that are not #TEMP tables, null when none is set
    public DataProvider getProvider() {
        return provider;
    }

    public void setProvider(DataProvider provider) {
        this.provider = provider;
    }

    // the log of the connection (Logfile, Verbosity), null when no Logfile is set
    public DriverLogger getLogger() {
        // The logger is created on first use and kept: later changes to Logfile or Verbosity do
        // not reach it. Verbosity defaults to 1.
        if (logger == null && !StringUtils.isNullOrEmpty(get("Logfile"))) {
            logger = new DriverLogger(get("Logfile"), getInt("Verbosity", 1));
        }
        return logger;
    }

    /**
     * The columns of a table: a #TEMP table's own, none for the #DUMMY row, else the provider's.
     * Throws when there is no such table.
     */
    @Override
    public ColumnInfo[] getColumns(String schema, String table, String alias) throws Exception {
        // #TEMP tables are looked up before the provider, so they are found even when no provider
        // is set.
        if (TableLookup.isTemp(table)) {
            TableLookup.TempTable temp = tableLookup.get(table);
            if (temp == null) {
                throw ErrorFactory.create("The table {0} does not exist.", table);
            }
            return temp.getColumns();
        }
        // The #DUMMY name matches regardless of case.
        if (TableLookup.DUMMY.equalsIgnoreCase(table)) {
            return new ColumnInfo[0];
        }
        // Having no provider and an unknown table both give the same "does not exist" error.
        ColumnInfo[] columns = provider == null ? null : provider.getColumns(this, schema, table);
        if (columns == null) {
            throw ErrorFactory.create("The table {0} does not exist.", table);
        }
        return columns;
    }

    // the columns of the table a statement reads or changes
    public ColumnInfo[] getTableDescriptor(QueryNode statement) throws Exception {
        TableContext t = statement.getTable();
        return getColumns(t.getSchema(), t.getName(), t.getAlias());
    }

    // the columns of the tables a statement reads; throws when one of them does not exist
    public TableResolution resolve(QueryNode statement) throws Exception {
        return new TableResolution(this, statement);
    }

    // -- a database of the MySQL remoting: CatalogAdapter serves these from a driver connection; this one
    // keeps no session to open or close and serves none of them --

    public void open() throws Exception {
    }

    public void close() throws Exception {
    }

    public TableInfo[] getTables(String catalog, String table, String type) throws Exception {
        throw notServed("tables");
    }

    public TableInfo[] getViews(String catalog, String table, String type) throws Exception {
        throw notServed("views");
    }

    public TableInfo[] getProcedures(String catalog, String user, String procedure) throws Exception {
        throw notServed("procedures");
    }

    public TableInfo[] getSchemaObjects(String catalog, String schema) throws Exception {
        throw notServed("schema objects");
    }

    public PreparedQuery prepare(Query query) throws Exception {
        throw notServed("prepared statements");
    }

    public ResultCursor executePrepared(PreparedQuery prepared, ParamMetadata parameters) throws Exception {
        throw notServed("prepared statements");
    }

    public ResultCursor executeQuery(Query query, ParamMetadata parameters, int resultMemory) throws Exception {
        throw notServed("queries");
    }

    public int executeUpdate(Query query, ParamMetadata parameters) throws Exception {
        throw notServed("updates");
    }

    public ResultCursor executeSql(String sql, ParamMetadata parameters) throws Exception {
        throw notServed("SQL");
    }

    // the statement as the database runs it
    public Query rewriteQuery(Query query, ParamMetadata parameters) throws Exception {
        // Returned unchanged; this connection rewrites nothing.
        return query;
    }

    private static ProcedureException notServed(String what) {
        // Returned, not thrown, so that each caller writes "throw notServed(...)" and the compiler
        // sees the method end.
        return ErrorFactory.create("This connection serves no {0} to the MySQL remoting.", what);
    }
}
