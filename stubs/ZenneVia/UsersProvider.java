// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its provider of the users tables.
// It keeps the listener's catalogs and configuration.
package ZenneVia;

public class UsersProvider extends BaseProvider {

    public UsersProvider(ListenerBase listener) {
        super(listener.catalogs, listener.configuration);
    }
}
