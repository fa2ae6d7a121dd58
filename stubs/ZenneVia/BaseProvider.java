// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the base of its
// providers of built-in tables. It keeps the catalogs and configuration it is given.
package ZenneVia;

import java.util.Properties;

public class BaseProvider {
    private final CatalogSet catalogs;
    private final Properties configuration;

    public BaseProvider(CatalogSet catalogs, Properties configuration) {
        this.catalogs = catalogs;
        this.configuration = configuration;
    }
}
