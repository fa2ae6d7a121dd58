package ZenneVia;

import java.util.LinkedList;

/**
 * The pages still to fetch for a table: page numbers or page tokens the commands queue while
 * reading a page. RequestContext.invoke runs the operation again for each, with the page in
 * "rows@next", until none is left.
 */
public class PageProvider {
    private final LinkedList<String> pages = new LinkedList<String>();

    public void addToken(String token) {
        pages.add(token);
    }

    boolean hasNext() {
        return !pages.isEmpty();
    }

    String next() {
        return pages.removeFirst();
    }

    void clear() {
        pages.clear();
    }
}
