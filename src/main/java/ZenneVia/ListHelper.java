package ZenneVia;

import java.util.List;

/**
 * Small tests on lists.
 */
public final class ListHelper {

    private ListHelper() {
    }

    // true when the list is there and not empty
    public static boolean hasItems(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
