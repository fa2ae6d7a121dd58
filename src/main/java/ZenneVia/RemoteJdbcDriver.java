package ZenneVia;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver's connection as the MySQL remoting reaches it (ServiceRegistry's "MySql Remoting JDBC", then
 * CatalogAdapter): its tables, views and procedures as its JDBC metadata lists them, its tables' columns, and
 * the requests that prepare statements on its SQL engine (QueryPlanner). JdbcConnectionBase is one.
 */
public abstract class RemoteJdbcDriver {
    // as in MySQL's information_schema, the tables are of every type, views among them
    private static final TableTypes TABLE_TYPES = new TableTypes(new String[] { "TABLE", "VIEW", "SYSTEM TABLE" },
            new String[] { "VIEW" });
    /**
     * This filter is shared by every driver and set once in the static block below. Changing it
     * changes listProcedures and listSchemaObjects everywhere.
     */
    private static final TableFilter FULL_NAMES = new TableFilter();

    static {
        FULL_NAMES.qualified = true;
        FULL_NAMES.expandSchemas = true;
    }

    // the model connection the engine runs on
    abstract DataConnection getModel();

    // opens the connection again after close
    public abstract void open() throws SQLException;

    public abstract void close() throws SQLException;

    public abstract boolean isClosed() throws SQLException;

    public abstract DatabaseMetaData getMetaData() throws SQLException;

    // refuses a statement with these JdbcStatement flags as the connection refuses its JDBC statements (LicensedConnection)
    void checkFlags(int flags) {
    }

    public boolean isOpen() throws SQLException {
        // Any SQLException from isClosed is passed on rather than read as closed.
        return !isClosed();
    }

    public boolean getBoolean(String property, boolean dflt) {
        return getModel().getBoolean(property, dflt);
    }

    public TableTypes getTableTypes() {
        return TABLE_TYPES;
    }

    /**
     * The tables whose name matches the JDBC pattern (null for all) and whose type is one of types and, when
     * given, type. With filter.qualified each has its catalog, with expandSchemas too its schema.
     */
    public TableInfo[] listTables(String catalog, String table, String type, String[] types, TableFilter filter)
            throws SQLException {
        // A null schema pattern means the schema does not narrow the JDBC search. types narrows by
        // type in the metadata call, and type is then matched case-insensitively in read.
        return read(getMetaData().getTables(catalog, null, table, types), type, false, filter).toArray(new TableInfo[0]);
    }

    // the columns of a table of the schema
    public ColumnInfo[] listColumns(String catalog, String schema, String table) throws Exception {
        // catalog is not read. Columns come from the model connection, not from JDBC metadata.
        return getModel().getColumns(schema, table, null);
    }

    public TableInfo[] listProcedures(String catalog, String schema, String procedure) throws SQLException {
        // Procedures are always listed with catalog and schema, and each is of kind PROCEDURE.
        return read(getMetaData().getProcedures(catalog, schema, procedure), null, true, FULL_NAMES)
                .toArray(new TableInfo[0]);
    }

    // the tables and views of a schema whose name matches the pattern
    public TableInfo[] listSchemaObjects(String catalog, String schema, String name, boolean procedures)
            throws SQLException {
        // A null types array asks the metadata for tables of every type. procedures is not read.
        List<TableInfo> objects = read(getMetaData().getTables(catalog, schema, name, null), null, false, FULL_NAMES);
        return objects.toArray(new TableInfo[0]);
    }

    public QueryPlanner getRequestFactory() {
        return new QueryPlanner();
    }

    /**
     * The parameters of a statement, in order. The engine takes a parameter's type from the value bound to it,
     * so each is described as VARCHAR. The driver has one catalog and schema: catalog and schema are not read.
     */
    public ColumnSet describeQuery(String catalog, String schema, String sql) throws Exception {
        List<ColumnInfo> parameters = new ArrayList<ColumnInfo>();
        // The whole statement is prepared, so parse and rewrite errors are thrown from here.
        // Parameters are taken in the order of the tokens.
        for (SqlLiteral token : getRequestFactory().prepare(getModel(), 0, sql).getTokens()) {
            if (token.isParameter()) {
                parameters.add(new ColumnInfo(token.getName(), Types.VARCHAR, 0));
            }
        }
        return new ColumnSet(parameters.toArray(new ColumnInfo[0]));
    }

    // the tables (or procedures) of a getTables (getProcedures) result, of the type when one is given
    private static List<TableInfo> read(ResultSet rs, String type, boolean procedures, TableFilter filter)
            throws SQLException {
        List<TableInfo> tables = new ArrayList<TableInfo>();
        while (rs.next()) {
            // Column 4 of a getTables result is TABLE_TYPE. A getProcedures row has no such
            // column, so its kind is fixed.
            String kind = procedures ? "PROCEDURE" : rs.getString(4);
            if (type == null || type.equalsIgnoreCase(kind)) {
                // Columns 1 to 3 are catalog, schema and name in both results. REMARKS is column 5
                // of getTables and column 7 of getProcedures.
                tables.add(new TableInfo(filter.qualified ? rs.getString(1) : null,
                        filter.qualified && filter.expandSchemas ? rs.getString(2) : null, rs.getString(3), kind,
                        rs.getString(procedures ? 7 : 5), null, procedures, new ArrayList<ColumnInfo>()));
            }
        }
        rs.close();
        return tables;
    }
}
