/*
 * Checks RestRequest turning JSON into rows on a RequestContext, CellFormatType writing JSON back
 * out, and the paging loop of RequestContext.invoke. read() sets up a request in a fixed order:
 * optional sub path, element map with one row path, parse of the char array, then process; the
 * rows end up on the context. The paging tests record the "rows@next" parameter each run sees,
 * which shows which pages ran and in what order.
 */
package ZenneVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** JSON -> rows (element map, sub-rows, repeated values, values after the rows) and the paging loop. */
class RestRequestTest {

    @Test
    void rowsBySubPathWithValuesFoundAfterTheRows() throws Exception {
        Hashtable<String, String> map = new Hashtable<String, String>();
        // Map keys are JSON paths starting at the /json root; each value is the column name a
        // matched field gets.
        map.put("/json/result/id", "rowid");
        map.put("/json/lastKey", "LastKey");
        // With mapAll true, unmapped fields are still kept, named by joining their path parts with
        // '_', as in cells_columnId.
        List<ParameterSource> rows = read(map, "/json/result/cells", "/json/result", true,
                "{\"result\":[{\"id\":9,\"tags\":[\"a\",\"b\"],\"cells\":[{\"columnId\":1,\"displayValue\":\"k\"},"
                + "{\"columnId\":2,\"hyperlink\":{\"url\":\"u\"}}]},{\"id\":10,\"cells\":[]}],\"lastKey\":\"K\"}");
        // The first result gives one row per cell (two), and the second, with an empty cells
        // array, still gives one row, for three in all.
        assertEquals(3, rows.size());
        assertEquals("9", rows.get(0).get("rowid"));
        assertEquals("1", rows.get(0).get("cells_columnId"));
        assertEquals("k", rows.get(0).get("cells_displayValue"));
        // The repeated tags array stays as several values of one column, read back by index.
        assertEquals(2, rows.get(0).count("tags"));
        assertEquals("b", rows.get(0).get("tags", 1));
        assertEquals("u", rows.get(1).get("cells_hyperlink_url"));
        // lastKey comes after the result array in the text, yet its value is still set on a row
        // that was already built.
        assertEquals("K", rows.get(1).get("LastKey"));
        assertEquals("10", rows.get(2).get("rowid"));
        // A row with no cells has no cell columns.
        assertNull(rows.get(2).get("cells_columnId"));
    }

    @Test
    void mappedContainersWithoutMapAll() throws Exception {
        Hashtable<String, String> map = new Hashtable<String, String>();
        map.put("/json/data/tags", "Tags");
        map.put("/json/data/owner", "Owner");
        ParameterSource row = read(map, null, "/json/data", false,
                "{\"data\":[{\"id\":1,\"tags\":[\"a\",\"b\"],\"owner\":{\"n\":\"x\"}}]}").get(0);
        // Without mapAll, a mapped array or object keeps its raw JSON text as the value.
        assertEquals("[\"a\",\"b\"] {\"n\":\"x\"}", row.get("Tags") + " " + row.get("Owner"));
    }

    // the rows RestRequest reads from the JSON text with the element map, the sub path (or null) and the row path
    private static List<ParameterSource> read(Hashtable<String, String> map, String subPath, String path, boolean mapAll,
            String text) throws Exception {
        RequestContext ctx = new RequestContext(new CaseInsensitiveMultiMap());
        RestRequest request = new RestRequest(ctx);
        if (subPath != null) {
            request.setSubPath(subPath);
        }
        request.setElementMap(map, Set.of(path), mapAll);
        char[] json = text.toCharArray();
        // parse takes the buffer with an offset and a length; process must run after it to produce
        // the rows.
        request.parse(json, 0, json.length);
        request.process();
        return ctx.getRows();
    }

    @Test
    void unnamedItemsSerialize() throws Exception {
        // The item has no name, so it is written as a bare object inside the array; the root
        // array's name "json" does not appear in the output.
        CellFormatType array = new CellFormatType(JsonTreeNode.ARRAY, "json"), item = new CellFormatType(JsonTreeNode.OBJECT);
        item.addChild(new CellFormatType(JsonTreeNode.VALUE, "id", "1"));
        array.addChild(item);
        // The value "1" is written unquoted, as a number.
        assertEquals("[{\"id\":1}]", array.toString());
    }

    @Test
    void invokeRunsTheOperationForEveryQueuedPage() throws Exception {
        RequestContext ctx = new RequestContext(new CaseInsensitiveMultiMap());
        List<String> seen = new ArrayList<String>();
        // invoke runs the listener once, then once more for each token added to the "pageprovider"
        // attribute, passing that token as rows@next. The first run queues 2 and 3, and run 3
        // queues lastKey:x, so there are four runs in queue order.
        ctx.invoke(new ResultListener() {
            public void execute(RequestContext c) throws ProcedureException {
                String page = c.getParameter("rows@next");
                seen.add(page);
                PageProvider pages = (PageProvider) c.getAttribute("pageprovider");
                if (page == null) {
                    pages.addToken("2");
                    pages.addToken("3");
                } else if (page.equals("3")) {
                    pages.addToken("lastKey:x");
                }
            }

            public String getName() {
                return null;
            }
        });
        assertEquals(java.util.Arrays.asList(null, "2", "3", "lastKey:x"), seen);
    }

    @Test
    void laterPagesRunTheOperationNotItsHandler() throws Exception {
        RequestContext ctx = new RequestContext(new CaseInsensitiveMultiMap());
        List<String> seen = new ArrayList<String>();
        ctx.invoke(new ResultListener() {
            public void execute(RequestContext c) throws ProcedureException {
                seen.add("op " + c.getParameter("rows@next"));
                // The handler installed on the first run is called after the operation; the token
                // it queues makes the operation run again, and that run installs its handler once
                // more.
                c.setHandler(new ResultListener() {
                    public void execute(RequestContext h) throws ProcedureException {
                        seen.add("handler " + h.getParameter("rows@next"));
                        // Only the first page queues a token; this ends the loop after page 2.
                        if (h.getParameter("rows@next") == null) {
                            ((PageProvider) h.getAttribute("pageprovider")).addToken("2");
                        }
                    }

                    public String getName() {
                        return null;
                    }
                });
            }

            public String getName() {
                return null;
            }
        });
        assertEquals(java.util.Arrays.asList("op null", "handler null", "op 2", "handler 2"), seen);
    }
}
