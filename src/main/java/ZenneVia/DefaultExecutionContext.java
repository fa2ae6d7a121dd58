package ZenneVia;

import java.util.Map;
import java.util.TreeMap;

/**
 * The ExecutionContext of a statement on a connection: its constants are the given ones and the values of
 * the @name parameters (under "@name"); text compares without regard to case.
 */
public class DefaultExecutionContext implements ExecutionContext {
    private final DataConnection connection;
    private final Map<String, Object> constants = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public DefaultExecutionContext(DataConnection connection, ParamMetadata parameters, Map<String, Object> constants) {
        this.connection = connection;
        if (parameters != null) {
            for (Map.Entry<String, Object> p : parameters.getNamedValues().entrySet()) {
                // Parameters are keyed with a leading @, so they cannot clash with constants named
                // without one.
                this.constants.put("@" + p.getKey(), p.getValue());
            }
        }
        if (constants != null) {
            // Given constants go in last, so they replace a parameter of the same "@name",
            // regardless of case.
            this.constants.putAll(constants);
        }
    }

    public DataConnection getConnection() {
        return connection;
    }

    @Override
    public Map<String, Object> getConstants() {
        return constants;
    }

    @Override
    public boolean isCaseSensitive() {
        // Always false, so LIKE, IN, comparisons, grouping and DISTINCT keys all ignore case on
        // this connection.
        return false;
    }
}
