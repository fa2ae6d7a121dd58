/*
 * Answers JDBC metadata calls for one connection in two ways: fixed values for capabilities,
 * limits and identity, and in-memory result sets built from system tables for tables, columns,
 * keys and procedures. The catalog methods go through systemRows, which runs a SELECT on a system
 * table through QueryPlanner and turns each row into a case-insensitive map from column name to
 * value. The helpers tables, text, number and flag then filter and convert those maps, and columns
 * plus result wrap the kept rows with the column layout JDBC names. The only state is the owning
 * connection, read again on every call, so each result reflects the provider at that moment and
 * nothing is cached.
 */
package ZenneVia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import static ZenneVia.JdbcStatement.unsupported;

/**
 * The DatabaseMetaData of a JdbcConnectionBase. Tables, columns and procedures are read by SQL from the
 * system tables the provider serves (sys_tables, sys_tablecolumns, sys_procedures,
 * sys_procedureparameters); the JDBC name patterns (% and _, escaped by \) are applied to their rows, in any
 * case. The results are in-memory result sets with the columns JDBC specifies.
 */
public class JdbcDatabaseMetaData implements DatabaseMetaData {
    /**
     * Identity values returned by the getters below; getDriverVersion joins the two driver numbers
     * as major.minor, giving 1.0.
     */
    public static final String PRODUCT_NAME = "Smartsheet";
    public static final String PRODUCT_VERSION = "2.0";
    public static final String DRIVER_NAME = "Smartsheet JDBC driver";
    public static final int DRIVER_MAJOR_VERSION = 1;
    public static final int DRIVER_MINOR_VERSION = 0;

    /**
     * Short aliases for java.sql.Types codes, so the name and type pairs in each columns(...)
     * specification stay readable; H marks SMALLINT columns such as KEY_SEQ, whose values are
     * built as short.
     */
    private static final int S = Types.VARCHAR;
    private static final int I = Types.INTEGER;
    private static final int H = Types.SMALLINT;
    private static final int B = Types.BOOLEAN;

    /**
     * The connection being described: every catalog method reads its DataConnection, and
     * getConnection returns it.
     */
    private final JdbcConnectionBase owner;

    JdbcDatabaseMetaData(JdbcConnectionBase owner) {
        this.owner = owner;
    }

    // the columns of a result: pairs of name and java.sql.Types code
    private static ColumnInfo[] columns(Object... spec) {
        // Integer division drops a trailing unpaired entry, so a five-item spec yields two
        // columns; each type element must be an Integer (an autoboxed Types constant), or the cast
        // throws ClassCastException.
        ColumnInfo[] columns = new ColumnInfo[spec.length / 2];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ColumnInfo((String) spec[2 * i], (Integer) spec[2 * i + 1], 0);
        }
        return columns;
    }

    private static ResultSet result(ColumnInfo[] columns, List<Object[]> rows) {
        // Each metadata result is a fresh cursor over the given list; every row array must line up
        // position by position with the columns array, since nothing here checks their lengths.
        return new JdbcResultSet(null, new RowSetCursor((String) null, columns, new RowListStream(rows)), 0);
    }

    /**
     * The rows of a system table (column name to value, names in any case), with the SQL that follows the
     * table name (WHERE, ORDER BY). None when the provider serves no such table.
     */
    private List<Map<String, Object>> systemRows(String table, String rest) throws SQLException {
        DataConnection model = owner.connection;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try {
            // A provider that reports no columns for the table name is treated as lacking that
            // system table, so callers get an empty list rather than a query error; getProcedures
            // on such a provider returns an empty result set.
            if (model.getProvider() == null || model.getProvider().getColumns(model, null, table) == null) {
                return rows;
            }
            // The table name and rest are pasted into the SQL as they are, so rest must start with
            // a space (as " ORDER BY ..." and " WHERE ..." do) or be empty.
            ResultCursor cursor = new QueryPlanner().prepare(model, 0, "SELECT * FROM " + table + rest).execute(null);
            ColumnInfo[] columns = cursor.getColumns();
            while (cursor.next()) {
                // CASE_INSENSITIVE_ORDER lets callers read "TableName" however the provider spells
                // the column; if two columns differ only in case, the later one overwrites the
                // earlier.
                Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i].getName(), cursor.getObject(i));
                }
                rows.add(row);
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure, from planning, reading or closing the cursor, reaches callers as an
            // SQLException through the connection's converter.
            throw JdbcConnectionBase.toSqlException(e);
        }
        return rows;
    }

    // whether a name matches a JDBC pattern (% any text, _ any character, \ escapes); null matches all
    static boolean matches(String pattern, String name) {
        // A null name never matches a non-null pattern. For example, matches("Ord%", "Orders") is
        // true, while matches("Ord_", "Orders") is false because _ stands for exactly one
        // character.
        return pattern == null || (name != null && ExpressionEvaluator.like(name, pattern, "\\", false));
    }

    // a catalog given to a metadata method: null ignores it, "" asks for none
    private static boolean catalogMatches(String catalog, String name) {
        // Comparison ignores case, so "Sales" matches a row catalog of "SALES"; an empty string
        // keeps only rows whose catalog is null, and pattern characters have no special meaning
        // here.
        return catalog == null || (catalog.isEmpty() ? name == null : catalog.equalsIgnoreCase(name));
    }

    private static String text(Map<String, Object> row, String column) {
        return Values.toText(row.get(column), null);
    }

    private static Integer number(Map<String, Object> row, String column) {
        String text = text(row, column);
        // Blank or missing text yields null, so the JDBC column stays SQL NULL; other text goes
        // through StringUtils.parseInt with 0 as its default argument, so "12" becomes 12.
        return StringUtils.isBlank(text) ? null : Integer.valueOf(StringUtils.parseInt(text, 0));
    }

    // a yes/no column; null when not given
    private static Boolean flag(Map<String, Object> row, String column) {
        Object value = row.get(column);
        // An absent value stays null so callers can report unknown nullability; a present value
        // goes through StringUtils.toBoolean with false as its default argument.
        return value == null ? null : StringUtils.toBoolean(Values.toText(value, null), false);
    }

    // the rows of sys_tables whose catalog, schema and name match
    private List<Map<String, Object>> tables(String catalog, String schemaPattern, String tablePattern,
            String orderBy) throws SQLException {
        List<Map<String, Object>> tables = new ArrayList<Map<String, Object>>();
        // orderBy is sent as the SQL tail, so the provider does the sorting and this loop only
        // filters; rows failing any of the three tests are dropped and the kept rows stay in
        // order.
        for (Map<String, Object> row : systemRows("sys_tables", orderBy)) {
            if (catalogMatches(catalog, text(row, "CatalogName")) && matches(schemaPattern, text(row, "SchemaName"))
                    && matches(tablePattern, text(row, "TableName"))) {
                tables.add(row);
            }
        }
        return tables;
    }

    // the rows of sys_tablecolumns of one table (the provider reads the one table)
    private List<Map<String, Object>> tableColumns(String table) throws SQLException {
        // Only the table name enters the WHERE clause, quoted by SqlWriter.quoteString; column
        // rows arrive in the provider's order, which getColumns relies on when it counts
        // positions.
        return systemRows("sys_tablecolumns", " WHERE TableName = " + SqlWriter.quoteString(table));
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        // The ORDER BY gives the JDBC order for getTables: type, then catalog, schema and name.
        for (Map<String, Object> row : tables(catalog, schemaPattern, tableNamePattern,
                " ORDER BY TableType, CatalogName, SchemaName, TableName")) {
            String type = text(row, "TableType");
            // A null types array keeps every table type; otherwise the row's TableType must be one
            // of the requested names, tested by StringUtils.isAnyOf with its flag set to true. The
            // five trailing nulls fill the typed-table and self-reference columns.
            if (types == null || StringUtils.isAnyOf(types, type, true)) {
                rows.add(new Object[] { text(row, "CatalogName"), text(row, "SchemaName"), text(row, "TableName"),
                        type, text(row, "Description"), null, null, null, null, null });
            }
        }
        return result(columns("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "TABLE_TYPE", S, "REMARKS", S,
                "TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "SELF_REFERENCING_COL_NAME", S,
                "REF_GENERATION", S), rows);
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Tables come in catalog, schema and name order, and each table's columns in provider
        // order, so rows are grouped per table.
        for (Map<String, Object> table : tables(catalog, schemaPattern, tableNamePattern,
                " ORDER BY CatalogName, SchemaName, TableName")) {
            // ordinal counts every column of the table, including those the column pattern skips,
            // so the fallback ORDINAL_POSITION is the place in the full table: with columns A, B,
            // C and pattern "C", C reports 3.
            int ordinal = 0;
            for (Map<String, Object> row : tableColumns(text(table, "TableName"))) {
                ordinal++;
                if (!matches(columnNamePattern, text(row, "ColumnName"))) {
                    continue;
                }
                Integer type = number(row, "DataType");
                // Numeric and integral columns take COLUMN_SIZE from the precision when the
                // provider gives one, else from Length; non-numeric columns use Length, which also
                // fills CHAR_OCTET_LENGTH. A DECIMAL with NumericPrecision 18 and Length 8 reports
                // size 18 and a null octet length.
                boolean numeric = type != null && (ValueTypes.isNumeric(type) || ValueTypes.isIntegral(type));
                Integer size = numeric && number(row, "NumericPrecision") != null ? number(row, "NumericPrecision")
                        : number(row, "Length");
                Boolean nullable = flag(row, "IsNullable");
                Integer position = number(row, "Ordinal");
                // Values line up with the 24 columns listed below. NULLABLE and IS_NULLABLE both
                // come from the one IsNullable flag; a missing flag gives columnNullableUnknown
                // and an empty string. The last two columns are always "NO".
                rows.add(new Object[] { text(row, "CatalogName"), text(row, "SchemaName"), text(row, "TableName"),
                        text(row, "ColumnName"), type, text(row, "DataTypeName"), size, null,
                        number(row, "NumericScale"), numeric ? 10 : null,
                        nullable == null ? columnNullableUnknown : nullable ? columnNullable : columnNoNulls,
                        text(row, "Description"), null, null, null, numeric ? null : number(row, "Length"),
                        position != null ? position : ordinal, nullable == null ? "" : nullable ? "YES" : "NO",
                        null, null, null, null, "NO", "NO" });
            }
        }
        return result(columns("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "DATA_TYPE", I,
                "TYPE_NAME", S, "COLUMN_SIZE", I, "BUFFER_LENGTH", I, "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I,
                "NULLABLE", I, "REMARKS", S, "COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
                "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SCOPE_CATALOG", S,
                "SCOPE_SCHEMA", S, "SCOPE_TABLE", S, "SOURCE_DATA_TYPE", H, "IS_AUTOINCREMENT", S,
                "IS_GENERATEDCOLUMN", S), rows);
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        // A null table name returns an empty result rather than scanning every table; schema is
        // compared by case-insensitive equality, not as a pattern, while catalog follows the
        // catalogMatches rules.
        if (table != null) {
            for (Map<String, Object> row : tableColumns(table)) {
                if (Boolean.TRUE.equals(flag(row, "IsKey")) && catalogMatches(catalog, text(row, "CatalogName"))
                        && (schema == null || schema.equalsIgnoreCase(text(row, "SchemaName")))) {
                    // KEY_SEQ is the column's place among the matching key columns, in the order
                    // sys_tablecolumns returns them, numbered before the sort below.
                    rows.add(new Object[] { text(row, "CatalogName"), text(row, "SchemaName"),
                            text(row, "TableName"), text(row, "ColumnName"), (short) (rows.size() + 1), null });
                }
            }
        }
        // Rows are then ordered by COLUMN_NAME ignoring case, and KEY_SEQ keeps the numbers set
        // above, so keys returned as Zip then Id come out as Id with 2 and Zip with 1.
        rows.sort((a, b) -> ((String) a[3]).compareToIgnoreCase((String) b[3]));
        return result(columns("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "KEY_SEQ", H,
                "PK_NAME", S), rows);
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        // The provider sorts by catalog, schema and name; PROCEDURE_TYPE is procedureResultUnknown
        // for every row, and SPECIFIC_NAME repeats the procedure name.
        for (Map<String, Object> row : systemRows("sys_procedures", " ORDER BY CatalogName, SchemaName, ProcedureName")) {
            String name = text(row, "ProcedureName");
            if (catalogMatches(catalog, text(row, "CatalogName")) && matches(schemaPattern, text(row, "SchemaName"))
                    && matches(procedureNamePattern, name)) {
                rows.add(new Object[] { text(row, "CatalogName"), text(row, "SchemaName"), name, null, null, null,
                        text(row, "Description"), (short) procedureResultUnknown, name });
            }
        }
        return result(columns("PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S, "PROCEDURE_NAME", S, "RESERVED1", S,
                "RESERVED2", S, "RESERVED3", S, "REMARKS", S, "PROCEDURE_TYPE", H, "SPECIFIC_NAME", S), rows);
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        // No ORDER BY is sent, so parameters keep the provider's order; every filter, the
        // column-name pattern included, runs in memory over all rows of sys_procedureparameters.
        for (Map<String, Object> row : systemRows("sys_procedureparameters", "")) {
            String name = text(row, "ProcedureName");
            if (catalogMatches(catalog, text(row, "CatalogName")) && matches(schemaPattern, text(row, "SchemaName"))
                    && matches(procedureNamePattern, name) && matches(columnNamePattern, text(row, "ColumnName"))) {
                // A given Direction number becomes COLUMN_TYPE as it is, so the provider has to
                // store JDBC procedureColumn codes there; a missing one gives
                // procedureColumnUnknown.
                Integer direction = number(row, "Direction");
                Boolean required = flag(row, "IsRequired");
                // IsRequired maps inversely: a required parameter is procedureNoNulls with
                // IS_NULLABLE "NO", an optional one procedureNullable with "YES", and a missing
                // flag procedureNullableUnknown with "". RADIX is 10 for every parameter.
                rows.add(new Object[] { text(row, "CatalogName"), text(row, "SchemaName"), name,
                        text(row, "ColumnName"), (short) (direction != null ? direction : procedureColumnUnknown),
                        number(row, "DataType"), text(row, "DataTypeName"), null, null, null, (short) 10,
                        (short) (required == null ? procedureNullableUnknown
                                : required ? procedureNoNulls : procedureNullable),
                        text(row, "Description"), null, null, null, null, number(row, "Ordinal"),
                        required == null ? "" : required ? "NO" : "YES", name });
            }
        }
        return result(columns("PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S, "PROCEDURE_NAME", S, "COLUMN_NAME", S,
                "COLUMN_TYPE", H, "DATA_TYPE", I, "TYPE_NAME", S, "PRECISION", I, "LENGTH", I, "SCALE", H,
                "RADIX", H, "NULLABLE", H, "REMARKS", S, "COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
                "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SPECIFIC_NAME", S), rows);
    }

    @Override
    public ResultSet getCatalogs() {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Exactly one row, holding the connection's current catalog, even when that catalog is
        // null.
        rows.add(new Object[] { owner.connection.getCatalog() });
        return result(columns("TABLE_CAT", S), rows);
    }

    @Override
    public ResultSet getSchemas() {
        return getSchemas(null, null);
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) {
        List<Object[]> rows = new ArrayList<Object[]>();
        DataConnection model = owner.connection;
        // The connection has a single schema, so there is at most one row. It is left out when the
        // catalog or schema pattern does not match; for example, getSchemas("", null) returns none
        // unless the connection's catalog is null.
        if (catalogMatches(catalog, model.getCatalog()) && matches(schemaPattern, model.getSchema())) {
            // The values come in JDBC order: schema first, then the catalog it belongs to.
            rows.add(new Object[] { model.getSchema(), model.getCatalog() });
        }
        return result(columns("TABLE_SCHEM", S, "TABLE_CATALOG", S), rows);
    }

    // the TableType values of sys_tables
    @Override
    public ResultSet getTableTypes() {
        List<Object[]> rows = new ArrayList<Object[]>();
        // A fixed list in the alphabetical order JDBC requires, whatever types the provider's
        // sys_tables actually holds.
        for (String type : new String[] { "SYSTEM TABLE", "TABLE", "VIEW" }) {
            rows.add(new Object[] { type });
        }
        return result(columns("TABLE_TYPE", S), rows);
    }

    // the types of the columns and values of the engine (see ValueTypes), with their precision
    @Override
    public ResultSet getTypeInfo() {
        // Each entry is a name, a Types code and a maximum precision; rows come out in this
        // array's order.
        Object[][] types = {
            { "TINYINT", Types.TINYINT, 3 }, { "BIGINT", Types.BIGINT, 19 }, { "NUMERIC", Types.NUMERIC, 38 },
            { "DECIMAL", Types.DECIMAL, 38 }, { "INTEGER", Types.INTEGER, 10 }, { "SMALLINT", Types.SMALLINT, 5 },
            { "REAL", Types.REAL, 7 }, { "DOUBLE", Types.DOUBLE, 15 }, { "VARCHAR", Types.VARCHAR, 4000 },
            { "BOOLEAN", Types.BOOLEAN, 1 }, { "DATE", Types.DATE, 10 }, { "TIME", Types.TIME, 8 },
            { "TIMESTAMP", Types.TIMESTAMP, 23 },
        };
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Object[] t : types) {
            int type = (Integer) t[1];
            boolean numeric = ValueTypes.isNumeric(type) || ValueTypes.isIntegral(type);
            // Numeric and boolean literals are written bare and all others between single quotes,
            // so VARCHAR, DATE, TIME and TIMESTAMP get ' as prefix and suffix.
            String quote = numeric || type == Types.BOOLEAN ? null : "'";
            boolean decimal = type == Types.DECIMAL || type == Types.NUMERIC;
            // Only DECIMAL and NUMERIC take "precision,scale" on creation and allow a scale up to
            // 38. Every type is nullable, searchable and not case-sensitive, with no unsigned,
            // fixed-scale or auto-increment attribute; numeric types report radix 10.
            rows.add(new Object[] { t[0], type, t[2], quote, quote, decimal ? "precision,scale" : null,
                    (short) typeNullable, false, (short) typeSearchable, false, false, false, null, (short) 0,
                    (short) (decimal ? 38 : 0), null, null, numeric ? 10 : null });
        }
        return result(columns("TYPE_NAME", S, "DATA_TYPE", I, "PRECISION", I, "LITERAL_PREFIX", S,
                "LITERAL_SUFFIX", S, "CREATE_PARAMS", S, "NULLABLE", H, "CASE_SENSITIVE", B, "SEARCHABLE", H,
                "UNSIGNED_ATTRIBUTE", B, "FIXED_PREC_SCALE", B, "AUTO_INCREMENT", B, "LOCAL_TYPE_NAME", S,
                "MINIMUM_SCALE", H, "MAXIMUM_SCALE", H, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
                "NUM_PREC_RADIX", I), rows);
    }

    @Override
    public Connection getConnection() {
        return owner;
    }

    @Override
    public String getDatabaseProductName() {
        return PRODUCT_NAME;
    }

    @Override
    public String getDatabaseProductVersion() {
        return PRODUCT_VERSION;
    }

    @Override
    public int getDatabaseMajorVersion() {
        // A literal, not derived from PRODUCT_VERSION, so changing one leaves the other as it is.
        return 2;
    }

    @Override
    public int getDatabaseMinorVersion() {
        return 0;
    }

    @Override
    public String getDriverName() {
        return DRIVER_NAME;
    }

    @Override
    public String getDriverVersion() {
        return DRIVER_MAJOR_VERSION + "." + DRIVER_MINOR_VERSION;
    }

    @Override
    public int getDriverMajorVersion() {
        return DRIVER_MAJOR_VERSION;
    }

    @Override
    public int getDriverMinorVersion() {
        return DRIVER_MINOR_VERSION;
    }

    @Override
    public int getJDBCMajorVersion() {
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() {
        return 2;
    }

    // the connection does not keep its URL or a user name
    @Override
    public String getURL() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getIdentifierQuoteString() {
        // Identifiers are quoted with double quotes, the SQL standard form.
        return "\"";
    }

    @Override
    public String getSearchStringEscape() {
        // The same backslash that matches passes to ExpressionEvaluator.like as its escape, so a
        // caller escaping % or _ with this string gets literal characters in every pattern
        // argument here.
        return "\\";
    }

    @Override
    public String getExtraNameCharacters() {
        return "";
    }

    // the words of the engine's SQL that SQL:2003 does not reserve
    @Override
    public String getSQLKeywords() {
        return "EXEC,LIMIT,OFFSET,UPSERT";
    }

    // the function lists are not given by category
    @Override
    public String getNumericFunctions() {
        return "";
    }

    @Override
    public String getStringFunctions() {
        return "";
    }

    @Override
    public String getSystemFunctions() {
        return "";
    }

    @Override
    public String getTimeDateFunctions() {
        return "";
    }

    @Override
    public String getCatalogSeparator() {
        return ".";
    }

    @Override
    public String getCatalogTerm() {
        return "catalog";
    }

    @Override
    public String getSchemaTerm() {
        return "schema";
    }

    @Override
    public String getProcedureTerm() {
        return "procedure";
    }

    /**
     * The catalog leads a qualified name, joined by the dot from getCatalogSeparator, as in
     * catalog.schema.table.
     */
    @Override
    public boolean isCatalogAtStart() {
        return true;
    }

    /**
     * The database accepts writes, UPSERT among them, so it does not report itself read-only.
     */
    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public int getDefaultTransactionIsolation() {
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public int getResultSetHoldability() {
        // Agrees with supportsResultSetHoldability, which accepts only CLOSE_CURSORS_AT_COMMIT.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getSQLStateType() {
        // SQLSTATE codes follow the SQL standard form rather than X/Open.
        return sqlStateSQL;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    // what the engine's SQL supports: joins of every kind, subqueries, GROUP BY, UNION, LIKE ... ESCAPE,
    // [catalog.][schema.]table names, procedures (EXEC, {call}) with named parameters
    @Override public boolean allProceduresAreCallable() { return true; }
    @Override public boolean allTablesAreSelectable() { return true; }
    @Override public boolean nullPlusNonNullIsNull() { return true; }
    /**
     * Nulls sort as lower than any value, so they come first in ascending order and last in
     * descending order; only this one of the four null-ordering methods returns true.
     */
    @Override public boolean nullsAreSortedLow() { return true; }
    @Override public boolean nullsAreSortedHigh() { return false; }
    @Override public boolean nullsAreSortedAtStart() { return false; }
    @Override public boolean nullsAreSortedAtEnd() { return false; }
    /**
     * Identifiers are stored as written; since the two supportsMixedCase methods return false,
     * they are compared without regard to case, consistent with the case-blind catalog and schema
     * comparisons above.
     */
    @Override public boolean storesMixedCaseIdentifiers() { return true; }
    @Override public boolean storesMixedCaseQuotedIdentifiers() { return true; }
    @Override public boolean storesLowerCaseIdentifiers() { return false; }
    @Override public boolean storesLowerCaseQuotedIdentifiers() { return false; }
    @Override public boolean storesUpperCaseIdentifiers() { return false; }
    @Override public boolean storesUpperCaseQuotedIdentifiers() { return false; }
    @Override public boolean supportsMixedCaseIdentifiers() { return false; }
    @Override public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
    @Override public boolean supportsColumnAliasing() { return true; }
    @Override public boolean supportsTableCorrelationNames() { return true; }
    /**
     * Correlation names are allowed but need not differ from the table's own name.
     */
    @Override public boolean supportsDifferentTableCorrelationNames() { return false; }
    @Override public boolean supportsExpressionsInOrderBy() { return true; }
    @Override public boolean supportsOrderByUnrelated() { return true; }
    @Override public boolean supportsGroupBy() { return true; }
    @Override public boolean supportsGroupByUnrelated() { return true; }
    @Override public boolean supportsGroupByBeyondSelect() { return true; }
    @Override public boolean supportsLikeEscapeClause() { return true; }
    @Override public boolean supportsNonNullableColumns() { return true; }
    @Override public boolean supportsMinimumSQLGrammar() { return true; }
    @Override public boolean supportsCoreSQLGrammar() { return true; }
    @Override public boolean supportsExtendedSQLGrammar() { return false; }
    @Override public boolean supportsANSI92EntryLevelSQL() { return true; }
    @Override public boolean supportsANSI92IntermediateSQL() { return false; }
    @Override public boolean supportsANSI92FullSQL() { return false; }
    @Override public boolean supportsIntegrityEnhancementFacility() { return false; }
    @Override public boolean supportsOuterJoins() { return true; }
    @Override public boolean supportsFullOuterJoins() { return true; }
    @Override public boolean supportsLimitedOuterJoins() { return true; }
    @Override public boolean supportsSubqueriesInComparisons() { return true; }
    @Override public boolean supportsSubqueriesInExists() { return true; }
    @Override public boolean supportsSubqueriesInIns() { return true; }
    @Override public boolean supportsSubqueriesInQuantifieds() { return true; }
    @Override public boolean supportsCorrelatedSubqueries() { return true; }
    @Override public boolean supportsUnion() { return true; }
    @Override public boolean supportsUnionAll() { return true; }
    /**
     * No CONVERT function is offered for any pair of types, so both overloads return false
     * whatever the arguments.
     */
    @Override public boolean supportsConvert() { return false; }
    @Override public boolean supportsConvert(int fromType, int toType) { return false; }
    /**
     * Qualified names are accepted in queries and updates, but not in procedure calls or in table,
     * index or privilege definitions.
     */
    @Override public boolean supportsSchemasInDataManipulation() { return true; }
    @Override public boolean supportsSchemasInProcedureCalls() { return false; }
    @Override public boolean supportsSchemasInTableDefinitions() { return false; }
    @Override public boolean supportsSchemasInIndexDefinitions() { return false; }
    @Override public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
    @Override public boolean supportsCatalogsInDataManipulation() { return true; }
    @Override public boolean supportsCatalogsInProcedureCalls() { return false; }
    @Override public boolean supportsCatalogsInTableDefinitions() { return false; }
    @Override public boolean supportsCatalogsInIndexDefinitions() { return false; }
    @Override public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
    /**
     * Stored procedures and named parameters are reported, but function calls in the {? = call
     * ...} form are not.
     */
    @Override public boolean supportsStoredProcedures() { return true; }
    @Override public boolean supportsNamedParameters() { return true; }
    @Override public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }

    // forward-only, read-only result sets, one per statement; auto-commit without transactions
    @Override public boolean supportsResultSetType(int type) { return type == ResultSet.TYPE_FORWARD_ONLY; }
    @Override public boolean supportsResultSetConcurrency(int type, int concurrency) {
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }
    @Override public boolean supportsResultSetHoldability(int holdability) {
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }
    /**
     * Only TRANSACTION_NONE is accepted, matching getDefaultTransactionIsolation and
     * supportsTransactions returning false.
     */
    @Override public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }
    @Override public boolean supportsTransactions() { return false; }
    @Override public boolean supportsMultipleTransactions() { return false; }
    @Override public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
    @Override public boolean supportsDataManipulationTransactionsOnly() { return false; }
    @Override public boolean dataDefinitionCausesTransactionCommit() { return false; }
    @Override public boolean dataDefinitionIgnoredInTransactions() { return false; }
    /**
     * Result sets do not stay open across a commit or rollback, while statements do, so a
     * statement may be executed again after either.
     */
    @Override public boolean supportsOpenCursorsAcrossCommit() { return false; }
    @Override public boolean supportsOpenCursorsAcrossRollback() { return false; }
    @Override public boolean supportsOpenStatementsAcrossCommit() { return true; }
    @Override public boolean supportsOpenStatementsAcrossRollback() { return true; }
    @Override public boolean autoCommitFailureClosesAllResultSets() { return false; }
    @Override public boolean supportsSavepoints() { return false; }
    /**
     * Each execution yields at most one result, and batches, generated keys, positioned updates
     * and statement pooling are not offered.
     */
    @Override public boolean supportsMultipleResultSets() { return false; }
    @Override public boolean supportsMultipleOpenResults() { return false; }
    @Override public boolean supportsBatchUpdates() { return false; }
    @Override public boolean supportsGetGeneratedKeys() { return false; }
    @Override public boolean generatedKeyAlwaysReturned() { return false; }
    @Override public boolean supportsSelectForUpdate() { return false; }
    @Override public boolean supportsPositionedDelete() { return false; }
    @Override public boolean supportsPositionedUpdate() { return false; }
    @Override public boolean supportsStatementPooling() { return false; }
    @Override public boolean supportsAlterTableWithAddColumn() { return false; }
    @Override public boolean supportsAlterTableWithDropColumn() { return false; }
    /**
     * Since result sets are forward-only and read-only, no change by this connection or by others
     * is seen in, or detected by, an open result set.
     */
    @Override public boolean ownUpdatesAreVisible(int type) { return false; }
    @Override public boolean ownDeletesAreVisible(int type) { return false; }
    @Override public boolean ownInsertsAreVisible(int type) { return false; }
    @Override public boolean othersUpdatesAreVisible(int type) { return false; }
    @Override public boolean othersDeletesAreVisible(int type) { return false; }
    @Override public boolean othersInsertsAreVisible(int type) { return false; }
    @Override public boolean updatesAreDetected(int type) { return false; }
    @Override public boolean deletesAreDetected(int type) { return false; }
    @Override public boolean insertsAreDetected(int type) { return false; }
    @Override public boolean usesLocalFiles() { return false; }
    @Override public boolean usesLocalFilePerTable() { return false; }
    @Override public boolean doesMaxRowSizeIncludeBlobs() { return false; }
    @Override public boolean locatorsUpdateCopy() { return false; }

    // no limits are known: 0
    @Override public int getMaxBinaryLiteralLength() { return 0; }
    @Override public int getMaxCharLiteralLength() { return 0; }
    @Override public int getMaxColumnNameLength() { return 0; }
    @Override public int getMaxColumnsInGroupBy() { return 0; }
    @Override public int getMaxColumnsInIndex() { return 0; }
    @Override public int getMaxColumnsInOrderBy() { return 0; }
    @Override public int getMaxColumnsInSelect() { return 0; }
    @Override public int getMaxColumnsInTable() { return 0; }
    @Override public int getMaxConnections() { return 0; }
    @Override public int getMaxCursorNameLength() { return 0; }
    @Override public int getMaxIndexLength() { return 0; }
    @Override public int getMaxSchemaNameLength() { return 0; }
    @Override public int getMaxProcedureNameLength() { return 0; }
    @Override public int getMaxCatalogNameLength() { return 0; }
    @Override public int getMaxRowSize() { return 0; }
    @Override public int getMaxStatementLength() { return 0; }
    @Override public int getMaxStatements() { return 0; }
    @Override public int getMaxTableNameLength() { return 0; }
    @Override public int getMaxTablesInSelect() { return 0; }
    @Override public int getMaxUserNameLength() { return 0; }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only types this object implements unwrap; any other interface gets an SQLException
        // naming it, and isWrapperFor answers false for it.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("The metadata does not wrap a " + iface.getName() + ".");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    // not supported: keys, indexes, privileges, functions, user-defined types
    @Override public ResultSet getAttributes(String catalog, String schemaPattern, String namePattern,
            String columnNamePattern) throws SQLException { throw unsupported("getAttributes"); }
    /**
     * Each of these throws the exception built by JdbcStatement.unsupported with its own method
     * name, so callers get an error rather than an empty result.
     */
    @Override public ResultSet getBestRowIdentifier(String catalog, String schemaPattern, String namePattern,
            int scope, boolean nullable) throws SQLException { throw unsupported("getBestRowIdentifier"); }
    @Override public ResultSet getClientInfoProperties()
            throws SQLException { throw unsupported("getClientInfoProperties"); }
    @Override public ResultSet getColumnPrivileges(String catalog, String schemaPattern, String namePattern,
            String columnNamePattern) throws SQLException { throw unsupported("getColumnPrivileges"); }
    @Override public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable)
            throws SQLException { throw unsupported("getCrossReference"); }
    @Override public ResultSet getExportedKeys(String catalog, String schemaPattern, String namePattern)
            throws SQLException { throw unsupported("getExportedKeys"); }
    @Override public ResultSet getFunctionColumns(String catalog, String schemaPattern, String namePattern,
            String columnNamePattern) throws SQLException { throw unsupported("getFunctionColumns"); }
    @Override public ResultSet getFunctions(String catalog, String schemaPattern, String namePattern)
            throws SQLException { throw unsupported("getFunctions"); }
    @Override public ResultSet getImportedKeys(String catalog, String schemaPattern, String namePattern)
            throws SQLException { throw unsupported("getImportedKeys"); }
    @Override public ResultSet getIndexInfo(String catalog, String schemaPattern, String namePattern, boolean unique,
            boolean approximate) throws SQLException { throw unsupported("getIndexInfo"); }
    @Override public ResultSet getPseudoColumns(String catalog, String schemaPattern, String namePattern,
            String columnNamePattern) throws SQLException { throw unsupported("getPseudoColumns"); }
    @Override public ResultSet getSuperTables(String catalog, String schemaPattern, String namePattern)
            throws SQLException { throw unsupported("getSuperTables"); }
    @Override public ResultSet getSuperTypes(String catalog, String schemaPattern, String namePattern)
            throws SQLException { throw unsupported("getSuperTypes"); }
    @Override public ResultSet getTablePrivileges(String catalog, String schemaPattern, String namePattern)
            throws SQLException { throw unsupported("getTablePrivileges"); }
    @Override public ResultSet getUDTs(String catalog, String schemaPattern, String namePattern, int[] types)
            throws SQLException { throw unsupported("getUDTs"); }
    @Override public ResultSet getVersionColumns(String catalog, String schemaPattern, String namePattern)
            throws SQLException { throw unsupported("getVersionColumns"); }
}
