package ZenneVia;

/**
 * The table types of a connection (its JDBC TABLE_TYPE values) that its tables and its views have.
 */
public class TableTypes {
    private final String[] tables;
    private final String[] views;

    public TableTypes(String[] tables, String[] views) {
        this.tables = tables;
        this.views = views;
    }

    public String[] tableTypes() {
        return tables.clone();
    }

    public String[] viewTypes() {
        return views.clone();
    }
}
