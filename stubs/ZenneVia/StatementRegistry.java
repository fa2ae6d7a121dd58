// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a session's
// prepared statements, by id.
package ZenneVia;

import java.util.HashMap;

public class StatementRegistry extends HashMap<Long, PreparedStatementEntry> {
}
