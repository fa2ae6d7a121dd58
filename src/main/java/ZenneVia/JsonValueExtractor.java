/*
 * Evaluates a small JSON path against a document parsed with Jackson and returns the selected
 * values as strings. extractValues walks the path left to right, keeping the list of nodes matched
 * so far and replacing it at each step. Nodes that lack the step's name or index simply drop out,
 * so a path that matches nothing yields an empty vector. parseIndex and textOf are its helpers for
 * array indices and for the text of each value.
 */
package ZenneVia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Picks values out of a JSON document with a path for the JSON_* functions.
 * Path: an optional '$' (the root), then '.name', '[n]' (an array element), '[x]' or '[*]' (every element),
 * e.g. '$.grades[x].score'. A path that ends on an array gives its elements.
 */
public final class JsonValueExtractor {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonValueExtractor() {
    }

    /** The text of each value args[1] (the path) selects in args[0] (the JSON text); JSON null gives null. */
    public static Vector<String> extractValues(Object[] args) throws Exception {
        String json = Values.toText(args[0], "");
        String path = Values.toText(args[1], "$").trim();
        JsonNode root;
        try {
            root = MAPPER.readTree(json);
        } catch (Exception e) {
            // Any parse failure is rethrown as one error that quotes the input text.
            throw ErrorFactory.create("The value {0} is not a valid JSON document.", json);
        }
        List<JsonNode> nodes = new ArrayList<JsonNode>();
        nodes.add(root);
        // Skipping the '$' makes '$.a' and '.a' select the same thing; both start at the root.
        int i = path.startsWith("$") ? 1 : 0;
        while (i < path.length()) {
            char c = path.charAt(i);
            List<JsonNode> next = new ArrayList<JsonNode>();
            if (c == '[') {
                int end = path.indexOf(']', i);
                if (end < 0) {
                    throw ErrorFactory.create("The JSON path {0} is not valid.", path);
                }
                String index = path.substring(i + 1, end).trim();
                for (JsonNode node : nodes) {
                    if (!node.isArray()) {
                        continue;
                    }
                    if (index.equals("x") || index.equals("*")) {
                        node.forEach(next::add);
                    } else if (node.has(parseIndex(index, path))) {
                        next.add(node.get(parseIndex(index, path)));
                    }
                }
                i = end + 1;
            } else {
                // A name runs to the next '.' or '['; in '$.grades[x].score' the steps are grades,
                // [x], then score.
                int start = c == '.' ? i + 1 : i;
                int end = start;
                while (end < path.length() && path.charAt(end) != '.' && path.charAt(end) != '[') {
                    end++;
                }
                String name = path.substring(start, end);
                for (JsonNode node : nodes) {
                    if (node.isObject() && node.has(name)) {
                        next.add(node.get(name));
                    }
                }
                i = end;
            }
            nodes = next;
        }
        Vector<String> values = new Vector<String>();
        for (JsonNode node : nodes) {
            if (node.isArray()) {
                // A final array is flattened one level: '$.tags' on ["a","b"] gives a and b, not
                // the array text.
                node.forEach(element -> values.add(textOf(element)));
            } else {
                values.add(textOf(node));
            }
        }
        return values;
    }

    private static int parseIndex(String index, String path) throws Exception {
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            throw ErrorFactory.create("The JSON path {0} is not valid.", path);
        }
    }

    private static String textOf(JsonNode node) {
        if (node.isNull()) {
            return null;
        }
        // Scalars give their unquoted text (the string "A" gives A, the number 2 gives 2); objects
        // and nested arrays give their JSON text.
        return node.isValueNode() ? node.asText() : node.toString();
    }
}
