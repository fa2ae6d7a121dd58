// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a session's
// prepared statements, by id.
package ZenneVia;

import java.util.HashMap;
import java.util.Map;

public class StatementRegistry {
    private final Map<Long, PreparedStatementEntry> statements = new HashMap<Long, PreparedStatementEntry>();

    public void add(long id, PreparedStatementEntry statement) {
        statements.put(id, statement);
    }

    // the statement of the id, null when there is none
    public PreparedStatementEntry get(long id) {
        return statements.get(id);
    }
}
