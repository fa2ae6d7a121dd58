package ZenneVia;

import java.util.List;

/**
 * Compares JSON paths ("/json/data/id"); paths are case-sensitive, as the members they name.
 */
public final class PathMatcher {

    private PathMatcher() {
    }

    public static boolean matches(String pattern, String path) {
        return pattern != null && pattern.equals(path);
    }

    public static boolean matchesAny(List<String> patterns, String path) {
        for (String pattern : patterns) {
            if (matches(pattern, path)) {
                return true;
            }
        }
        return false;
    }
}
