package ZenneVia;

/**
 * How RemoteJdbcDriver.listTables names the tables: qualified gives each its catalog, expandSchemas (with
 * qualified) its schema.
 */
public class TableFilter {
    public boolean expandSchemas;
    public boolean qualified;
}
