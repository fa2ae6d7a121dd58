package ZenneVia;

/**
 * A known response: the value at a path of an error body that marks it (e.g. /json/errorCode
 * EQUALS 4003, the rate limit), so the failed request may be sent again.
 */
public class ResponseItem {
    private final String key;
    private final String value;

    public ResponseItem(String key, String value, String match) throws ProcedureException {
        if (!StringUtils.equalsIgnoreCase(match, "EQUALS")) {
            throw ErrorFactory.create("Unsupported response match type: {0}.", match);
        }
        this.key = key;
        this.value = value;
    }

    // The path of the value in the response body.
    public String getKey() {
        return key;
    }

    public boolean matches(String text) {
        return StringUtils.equalsIgnoreCase(StringUtils.trim(text), value);
    }
}
