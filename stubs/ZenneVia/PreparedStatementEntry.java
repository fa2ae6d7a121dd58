// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a prepared
// statement of a session: the types of its parameters and their values.
package ZenneVia;

public class PreparedStatementEntry {
    public int[] params;
    public Object[] values;
}
