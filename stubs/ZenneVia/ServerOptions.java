// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its system
// variables. It keeps the values it is given and answers from them.
package ZenneVia;

import java.util.Map;
import java.util.TreeMap;

/**
 * The server's variables by name (in any case); a change is told to the listener.
 */
public class ServerOptions {
    public static final String MAX_CONNECTIONS = "max_connections";
    public static final String MAX_SESSIONS = "max_sessions";
    public static final String GLOBAL_FLAG = "global_flag";
    public static final String LOCAL_FLAG = "local_flag";

    private final VariableListener listener;
    private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ServerOptions(VariableListener listener) {
        this.listener = listener;
    }

    // whether the variable has a value
    public boolean contains(String name) {
        return values.containsKey(name);
    }

    public void set(String name, String value) {
        values.put(name, value);
        listener.onChanged(name, value);
    }

    public boolean getBoolean(String name, boolean dflt) {
        return StringUtils.toBoolean(values.get(name), dflt);
    }

    // the variables as they are now
    public KeyStoreHandle snapshot() {
        return new KeyStoreHandle(values);
    }
}
