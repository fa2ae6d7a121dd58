package ZenneVia;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A request URL and the query parameters added to it (names and values URL-encoded; a parameter
 * without a value is left out).
 */
public class UrlBuilder {
    private final StringBuilder url;
    private boolean hasQuery;

    public UrlBuilder(String url) {
        this.url = new StringBuilder(url);
        this.hasQuery = url.indexOf('?') >= 0;
    }

    public void addParameter(String name, String value) {
        if (value == null) {
            return;
        }
        url.append(hasQuery ? '&' : '?').append(encode(name)).append('=').append(encode(value));
        hasQuery = true;
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%2C", ",");
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
