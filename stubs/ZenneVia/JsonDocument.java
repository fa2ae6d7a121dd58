// Stand-in for the outside JSON engine's document; it hands on to Jackson's tree model.
package ZenneVia;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import java.util.Iterator;

/**
 * A parsed JSON text navigated by paths ("/json" is the root, "/json/a/b" a member, "/json/a/[2]"
 * the second child of a).
 */
public class JsonDocument {
    // getType() codes.
    public static final int TYPE_STRING = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_BOOLEAN = 2;
    public static final int TYPE_NULL = 3;
    public static final int TYPE_ARRAY = 4;
    public static final int TYPE_OBJECT = 5;

    private static final ObjectMapper STRICT = new ObjectMapper();
    private static final ObjectMapper LENIENT = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS, JsonReadFeature.ALLOW_SINGLE_QUOTES,
                    JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_TRAILING_COMMA)
            .build();

    private boolean lenient = false;
    // StringProcessingOptions: 1 strips the quotes of string values, 2 also decodes their escapes.
    private int stringOptions = 0;
    private JsonNode root = null;
    private JsonNode current = null;
    private String path = null;

    // Accepts comments, single quotes, unquoted names and trailing commas.
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    /*
     * A "Name=Value" option. StringProcessingOptions changes getValue; the engine's other options
     * (CacheContent, Charset) concern content caching and byte decoding, which this stand-in (it
     * parses text and keeps only the tree) does not do.
     */
    public void setConfig(String option) {
        int eq = option == null ? -1 : option.indexOf('=');
        if (eq > 0 && StringUtils.equalsIgnoreCase(option.substring(0, eq).trim(), "StringProcessingOptions")) {
            stringOptions = StringUtils.parseInt(option.substring(eq + 1).trim(), 0);
        }
    }

    public void parse(String text) throws ProcedureException {
        try {
            root = (lenient ? LENIENT : STRICT).readTree(text == null ? "" : text);
        } catch (Exception e) {
            throw ErrorFactory.wrap(e, "The response is not valid JSON: " + e.getMessage());
        }
        if (root == null || root.isMissingNode()) {
            throw ErrorFactory.create("The response is empty.");
        }
        current = root;
        path = "/json";
    }

    public boolean hasPath(String path) {
        return find(path) != null;
    }

    // Selects the element at the path (nothing when it does not exist).
    public void setPath(String path) {
        current = find(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    // The selected value's JSON text (see StringProcessingOptions); "" for an object or array.
    public String getValue() {
        if (current == null || current.isContainerNode()) {
            return "";
        }
        if (current.isTextual() && stringOptions != 0) {
            return stringOptions >= 2 ? current.textValue() : current.toString().substring(1, current.toString().length() - 1);
        }
        return current.toString();
    }

    public int getType() {
        if (current == null || current.isNull()) {
            return TYPE_NULL;
        } else if (current.isObject()) {
            return TYPE_OBJECT;
        } else if (current.isArray()) {
            return TYPE_ARRAY;
        } else if (current.isNumber()) {
            return TYPE_NUMBER;
        } else if (current.isBoolean()) {
            return TYPE_BOOLEAN;
        }
        return TYPE_STRING;
    }

    // The number of members or items of the selected element.
    public int getCount() {
        return current == null ? 0 : current.size();
    }

    private JsonNode find(String path) {
        if (root == null || path == null) {
            return null;
        }
        String[] steps = path.split("/");
        if (steps.length < 2 || !steps[0].isEmpty() || !steps[1].equals("json")) {
            return null;
        }
        JsonNode node = root;
        for (int i = 2; i < steps.length && node != null; i++) {
            String step = steps[i];
            if (step.startsWith("[") && step.endsWith("]")) {
                int index = StringUtils.parseInt(step.substring(1, step.length() - 1), 0) - 1;
                node = child(node, index);
            } else {
                node = node.isObject() ? node.get(step) : null;
            }
        }
        return node;
    }

    private static JsonNode child(JsonNode node, int index) {
        if (index < 0 || index >= node.size()) {
            return null;
        }
        if (node.isArray()) {
            return node.get(index);
        }
        Iterator<JsonNode> members = node.elements();
        for (int i = 0; i < index; i++) {
            members.next();
        }
        return members.next();
    }
}
