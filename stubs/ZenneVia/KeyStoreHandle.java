// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a store of
// variable values (ServerOptions.snapshot, ScopedStores).
package ZenneVia;

import java.util.Map;
import java.util.TreeMap;

/**
 * A copy of variable values.
 */
public class KeyStoreHandle {
    private final Map<String, String> values;

    KeyStoreHandle(Map<String, String> values) {
        this.values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        this.values.putAll(values);
    }
}
