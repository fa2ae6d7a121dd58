// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its provider of the server variables tables.
// It keeps the listener's catalogs and configuration.
package ZenneVia;

public class ServerVariablesProvider extends BaseProvider {

    public ServerVariablesProvider(ListenerBase listener) {
        super(listener.catalogs, listener.configuration);
    }
}
