package ZenneVia;

/**
 * Names of connection properties read through a constant.
 */
public final class ConnectionProperty {
    // whether the MySQL remoting lists each table with its schema (see TableFilter)
    public static final String ExpandCatalogSchemas = "ExpandCatalogSchemas";

    private ConnectionProperty() {
    }
}
