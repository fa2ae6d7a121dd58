package ZenneVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** Properties kept as flat lists of names and values in turn (name, value, name, value ...); names match in any case. */
final class PairLists {
    static final String[] EMPTY = new String[0];

    private PairLists() {
    }

    // where the first nameLength characters of name are a name among the first count entries; -1 when not
    static int indexOf(List<String> pairs, int count, String name, int nameLength) {
        for (int i = 0; i + 1 < count; i += 2) {
            String key = pairs.get(i);
            if (key != null && key.length() == nameLength && key.regionMatches(true, 0, name, 0, nameLength)) {
                return i;
            }
        }
        return -1;
    }

    // the value of the name; null when pairs is null or the name is not there
    static String find(List<String> pairs, String name) {
        int i = pairs == null || name == null ? -1 : indexOf(pairs, pairs.size(), name, name.length());
        return i < 0 ? null : pairs.get(i + 1);
    }

    static String[] toArray(List<String> pairs) {
        return pairs.toArray(EMPTY);
    }

    // a copy of pairs with the table's entries set: a name already there gets the new value, the others are added
    static List<String> withEntries(List<String> pairs, Hashtable<?, ?> table) {
        List<String> result = pairs == null ? new ArrayList<>() : new ArrayList<>(pairs);
        table.forEach((k, v) -> {
            String name = (String) k;
            int i = indexOf(result, result.size(), name, name.length());
            if (i < 0) {
                result.add(name);
                result.add((String) v);
            } else {
                result.set(i + 1, (String) v);
            }
        });
        return result;
    }
}
