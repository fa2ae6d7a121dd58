// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a session's
// options.
package ZenneVia;

public class SessionOptions {
    // the connection that serves queries over several databases, null when there is none
    public DataConnection crossDatabaseConnection;
}
