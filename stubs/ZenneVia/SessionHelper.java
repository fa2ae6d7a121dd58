// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a helper over a
// session (DatabaseCommandBase). It keeps the session; nothing else of it is used.
package ZenneVia;

public class SessionHelper {
    private final ServerSession session;

    public SessionHelper(ServerSession session) {
        this.session = session;
    }
}
