package ZenneVia;

/**
 * A named value of a request URL: it fills the URL's {name} placeholder (SheetHelper.expandUrl), or,
 * when the URL has none, goes into its query string (SheetHelper.buildQuery).
 */
public class QueryParameter {
    private final String name;
    private final String value;
    // set once the value has filled a placeholder
    boolean used = false;

    public QueryParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
