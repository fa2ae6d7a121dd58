// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its provider of the session tables.
// It keeps the listener's catalogs and configuration.
package ZenneVia;

public class SessionProvider extends BaseProvider {

    public SessionProvider(ListenerBase listener) {
        super(listener.catalogs, listener.configuration);
    }
}
