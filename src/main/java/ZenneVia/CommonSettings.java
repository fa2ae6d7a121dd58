package ZenneVia;

/**
 * The connection settings every operation's requests take from their parameters.
 */
public class CommonSettings {
    // seconds a request waits for its response (0: no limit)
    public static final int DEFAULT_TIMEOUT = 60;

    public static void apply(ParameterSource props, DataConnection connection) throws ProcedureException {
        // The connection's Timeout, or DEFAULT_TIMEOUT (60) when it is not set, goes to the
        // request as text.
        props.set("Timeout", StringUtils.fromInt(connection.getInt("Timeout", DEFAULT_TIMEOUT)));
    }
}
