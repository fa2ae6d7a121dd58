// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its provider of the catalog tables.
// It keeps the listener's catalogs and configuration.
package ZenneVia;

public class CatalogProvider extends BaseProvider {

    public CatalogProvider(ListenerBase listener) {
        super(listener.catalogs, listener.configuration);
    }
}
