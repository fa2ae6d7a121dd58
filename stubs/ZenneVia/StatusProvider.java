// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its provider of the status tables.
// It keeps the listener's catalogs and configuration.
package ZenneVia;

public class StatusProvider extends BaseProvider {

    public StatusProvider(ListenerBase listener) {
        super(listener.catalogs, listener.configuration);
    }
}
