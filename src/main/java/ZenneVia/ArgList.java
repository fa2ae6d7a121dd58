package ZenneVia;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of statement parts: select items, arguments, joins, ORDER BY items.
 */
public class ArgList<T> extends ArrayList<T> {

    public ArgList() {
    }

    public ArgList(Collection<? extends T> items) {
        super(items);
    }
}
