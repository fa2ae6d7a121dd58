package ZenneVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The commands' helpers around the table definitions and the requests: the definitions of
 * SmartsheetMetadata (read once), a connection's tables and columns (through its provider), the
 * element-map entries of a table's columns, the WHERE's values of a column, the HTTP settings.
 */
public class SheetHelper {
    /**
     * Keyed by the upper-cased name. Two threads missing the same key may both parse it, and the
     * later put wins.
     */
    private static final Map<String, TableInfo> DEFINITIONS = new ConcurrentHashMap<String, TableInfo>();

    // TypeDetectionScheme: how the data types of a sheet's columns are found
    public enum ScanMode {
        NONE, ROW_SCAN, COLUMN_FORMAT
    }

    // None, ColumnFormat, else RowScan (the default)
    public static ScanMode parseScanMode(String value) {
        // Matching ignores case. Any other value, null included, gives ROW_SCAN.
        if (StringUtils.equalsIgnoreCase(value, "None")) {
            return ScanMode.NONE;
        }
        return StringUtils.equalsIgnoreCase(value, "ColumnFormat") ? ScanMode.COLUMN_FORMAT : ScanMode.ROW_SCAN;
    }

    // a PageSize the user set under 100 is kept (from 10 up); the default page is never that small
    public static boolean supportsSmallPages(DataConnection connection) {
        // A PageSize that is not set reads as 0, so any positive value counts as set.
        return connection.getInt("PageSize", 0) > 0;
    }

    /**
     * The definition of a table (NAME.RSD) or procedure (NAME.RSB) of SmartsheetMetadata, the name in
     * any case; null when there is none.
     */
    public static TableInfo getDefinition(String name) throws ProcedureException {
        if (name == null) {
            return null;
        }
        String key = name.toUpperCase();
        TableInfo info = DEFINITIONS.get(key);
        if (info == null) {
            SmartsheetMetadata metadata = SmartsheetMetadata.getDefault();
            // A name with no .RSD entry is looked up as a procedure (.RSB).
            boolean procedure = !metadata.hasProperty(key + ".RSD");
            String script = metadata.getProperty(key + (procedure ? ".RSB" : ".RSD"));
            if (script == null) {
                // A name with no script is not cached, so it is looked up again on every call.
                return null;
            }
            info = TableInfo.parse(script, procedure);
            DEFINITIONS.put(key, info);
        }
        return info;
    }

    // the definitions of the tables (.RSD) or of the procedures (.RSB), in name order
    public static List<TableInfo> getDefinitions(boolean procedures) throws ProcedureException {
        List<String> names = new ArrayList<String>();
        for (String name : SmartsheetMetadata.getDefault().getPropertyNames()) {
            if (name.endsWith(procedures ? ".RSB" : ".RSD")) {
                // Strips the four-character extension, e.g. "SHEETS.RSD" gives "SHEETS". The
                // extension test is case-sensitive.
                names.add(name.substring(0, name.length() - 4));
            }
        }
        // A null comparator sorts in natural String order, so upper case comes before lower case.
        names.sort(null);
        List<TableInfo> result = new ArrayList<TableInfo>();
        for (String name : names) {
            result.add(getDefinition(name));
        }
        return result;
    }

    private static SmartsheetProvider provider(DataConnection connection) throws ProcedureException {
        // Also throws when the connection has no provider, since instanceof is false on null.
        if (!(connection.getProvider() instanceof SmartsheetProvider)) {
            throw ErrorFactory.create("The connection has no Smartsheet provider.");
        }
        return (SmartsheetProvider) connection.getProvider();
    }

    // a table of the connection (a definition or a sheet or report of the account); required: throws when there is none
    public static TableInfo getTableInfo(DataConnection connection, String table, boolean required) throws ProcedureException {
        TableInfo info = provider(connection).getTable(connection, table);
        if (info == null && required) {
            throw ErrorFactory.create("The table {0} does not exist.", table);
        }
        return info;
    }

    // the columns of a table (a procedure: its inputs and outputs); throws when there is no such table
    public static ColumnSet getSheetInfo(DataConnection connection, String table) throws ProcedureException {
        ColumnSet columns = provider(connection).getColumnSet(connection, table);
        if (columns == null) {
            throw ErrorFactory.create("The table {0} does not exist.", table);
        }
        return columns;
    }

    public static ColumnInfo[] getColumns(RequestContext ctx, String table) throws ProcedureException {
        return getSheetInfo((DataConnection) ctx.getAttribute("connection"), table).getColumns();
    }

    // the JSON type a value of the SQL type is written as, else dflt
    public static int formatFor(int sqlType, int dflt) {
        // BIT is written as a JSON boolean too.
        if (sqlType == java.sql.Types.BOOLEAN || sqlType == java.sql.Types.BIT) {
            return JsonTreeNode.BOOLEAN;
        }
        // Integral is tested before numeric, so an integral type gets INTEGER and not DECIMAL.
        if (ValueTypes.isIntegral(sqlType)) {
            return JsonTreeNode.INTEGER;
        }
        return ValueTypes.isNumeric(sqlType) ? JsonTreeNode.DECIMAL : dflt;
    }

    // the element-map entry of a column: the path under rowPath its attribute names, and the column's name
    public static void addMapping(String attribute, ParameterSource props, ColumnInfo column, String rowPath) throws ProcedureException {
        addAggregateMapping(column, props, attribute, "elementmap:path", "elementmap:name", rowPath);
    }

    // the aggregate entry of a column (its value is the JSON text at the path its attribute names)
    public static void addAggregateMapping(ColumnInfo column, ParameterSource props, String attribute, String pathsKey,
            String namesKey, String rowPath) throws ProcedureException {
        String path = column.getAttribute(attribute);
        // A column without the attribute gets no entry. Paths and names are added in pairs, so
        // their indexes line up.
        if (!StringUtils.isNullOrEmpty(path)) {
            // A missing leading slash is added. For example, rowPath "/json/data" with
            // "cells/value" gives "/json/data/cells/value", and with "/id" it gives
            // "/json/data/id".
            props.add(pathsKey, rowPath + (path.startsWith("/") ? path : "/" + path));
            props.add(namesKey, column.getName());
        }
    }

    // the HTTP settings of an operation's requests: its Timeout parameter, else the connection's
    public static HttpSettings getHttpSettings(RequestContext ctx) throws ProcedureException {
        String timeout = ctx.getParameter("Timeout");
        if (StringUtils.isNullOrEmpty(timeout) && ctx.getAttribute("connection") != null) {
            timeout = ((DataConnection) ctx.getAttribute("connection")).get("Timeout");
        }
        // An empty Timeout, on both the operation and the connection, falls back to
        // CommonSettings.DEFAULT_TIMEOUT.
        return new HttpSettings(StringUtils.parseInt(timeout, CommonSettings.DEFAULT_TIMEOUT));
    }

    // the URL with each {name} placeholder filled by the parameter of that name (URL-encoded); for the connection
    public static String expandUrl(List params, String url, DataConnection connection) {
        for (Object o : params) {
            QueryParameter p = (QueryParameter) o;
            String placeholder = "{" + p.getName() + "}";
            // Every occurrence of the placeholder is replaced, and a null value is filled as an
            // empty string.
            if (url.contains(placeholder)) {
                url = url.replace(placeholder, UrlBuilder.encode(StringUtils.defaultIfNull(p.getValue(), "")));
                // Marks the parameter, so buildQuery leaves it out of the query string. expandUrl
                // must therefore run first.
                p.used = true;
            }
        }
        return url;
    }

    // "?name=value&..." of the parameters no placeholder took, "" when there are none
    public static String buildQuery(List params) {
        UrlBuilder query = new UrlBuilder("");
        for (Object o : params) {
            QueryParameter p = (QueryParameter) o;
            // Only the parameters that no placeholder took are added.
            if (!p.used) {
                query.addParameter(p.getName(), p.getValue());
            }
        }
        return query.toString();
    }

    // the value a "column = value" test of the WHERE (under AND) gives the column, null when none
    public static String getFilterValue(SqlExpression where, String column) {
        for (SqlExpression test : ExpressionEvaluator.conjuncts(where)) {
            ColumnRef c = ExpressionEvaluator.keyTest(test);
            // keyTest is non-null only for a comparison, so the cast holds. Only a literal right
            // side counts, and the first matching conjunct wins.
            SqlExpression right = c == null ? null : ((ComparisonCondition) test).getRight();
            if (right instanceof SqlLiteral && c.getName().equalsIgnoreCase(column)) {
                return right.getValue().asString(null);
            }
        }
        return null;
    }

    // adds the values "column IN (values)" tests of the WHERE (under AND) give the column
    public static void collectFilterValues(SqlExpression where, List values, String column) {
        for (SqlExpression test : ExpressionEvaluator.conjuncts(where)) {
            ColumnRef c = ExpressionEvaluator.keyTest(test);
            SqlExpression right = c == null ? null : ((ComparisonCondition) test).getRight();
            // Every IN test on the column adds its values, so the list can hold duplicates.
            if (right instanceof ArrayExpression && c.getName().equalsIgnoreCase(column)) {
                for (SqlExpression item : ((ArrayExpression) right).getItems()) {
                    values.add(item.getValue().asString(null));
                }
            }
        }
    }

    // a batch's results: the rows of LastResultInfo, with the columns given
    public static void writeResults(ColumnInfo[] columns, TableLookup tables, List<ParameterSource> results) throws ProcedureException {
        // The earlier rows are cleared first, so an empty results list leaves LastResultInfo
        // empty.
        tables.clearRows("LastResultInfo");
        tables.setColumns(columns);
        for (ParameterSource result : results) {
            tables.addRow("LastResultInfo", result);
        }
    }
}
