package ZenneVia;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Reads a JSON text as rows. Paths name members from the root "/json" ("/json/data/id"); the
 * items of an array share the array's path. Every object at one of the output paths is a row, and
 * every object at the sub path inside a row a sub-row (which also gets its row's values).
 * A value at a mapped path goes into the current row under the mapped name, or, outside rows,
 * into the document's elements. The other values of a row get their own names when all are
 * mapped (mapAll): the member names from the row down joined by "_", with the index of array
 * items when vector items are on (cells_0_value); without flatten only the row's own members.
 * Each row is handed to the visitor.
 * The JSON parser raises the events: onPropertyName, onOpen ("{" / "["), onToken ("}" / "]" and
 * every value as JSON text) and, from onToken, onValue with the value's text.
 */
public abstract class JsonFilterBase {
    // Token types of Tokens.getType().
    static final int OBJECT_TOKEN = 0;
    static final int ARRAY_TOKEN = 1;
    static final int STRING_TOKEN = 2;
    static final int NUMBER_TOKEN = 3;
    static final int BOOLEAN_TOKEN = 4;
    static final int NULL_TOKEN = 5;
    static final int END_TOKEN = 6;

    // An error raised inside an event; parse throws it.
    protected Exception error = null;
    protected boolean mapAll = true;
    protected boolean flatten = true;
    // Whether the container just opened is an array / an object.
    protected boolean arrayRows = false;
    protected boolean objectRows = false;
    protected boolean rowOpen = false;
    // Options of subclasses that filter unmapped values or match row-relative (suffix) paths;
    // this filter leaves them off.
    protected boolean filterUnmapped = false;
    protected boolean suffixEmptyValues = false;
    protected boolean suffixPaths = false;
    // Path -> output name.
    protected Hashtable mappings = new Hashtable();
    // The JSON text of the last row a subclass read as a whole.
    protected String rootValue = null;
    protected String currentValue = null;
    // The last member name read.
    protected String textNode = null;
    protected final Path currentPath = new Path();
    protected ArrayList<String> rootPaths = new ArrayList<String>();
    protected final Output output = new Output();
    protected final Tokens tokens = new Tokens();
    protected final Path suffixPath = new Path();
    protected final Path altSuffixPath = new Path();

    private final com.fasterxml.jackson.core.JsonFactory source;
    private boolean strict = true;
    private JsonVisitor visitor = null;
    private String subPath = null;
    private boolean vectorItems = true;
    // How many containers at mapped paths are open: their values are not read one by one.
    private int mappedDepth = 0;

    protected JsonFilterBase(com.fasterxml.jackson.core.JsonFactory source) throws ProcedureException {
        if (source == null) {
            throw ErrorFactory.create("No JSON parser was given.");
        }
        this.source = source;
    }

    // Without strict parsing, comments, single quotes, unquoted names and trailing commas are accepted.
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setVisitor(JsonVisitor visitor) {
        this.visitor = visitor;
    }

    public void setSubPath(String subPath) {
        // An empty sub path means there are no sub-rows to match.
        this.subPath = StringUtils.isNullOrEmpty(subPath) ? null : subPath;
    }

    public void setUseVectorItems(boolean vectorItems) {
        this.vectorItems = vectorItems;
    }

    public void setMapAll(boolean mapAll) {
        this.mapAll = mapAll;
    }

    public void setFlatten(boolean flatten) {
        this.flatten = flatten;
    }

    // The paths of the row objects.
    public void setOutputPaths(ArrayList<String> outputPaths) throws ProcedureException {
        // Every path is checked before any is stored, so an invalid path leaves the earlier paths
        // in place.
        ArrayList<String> paths = new ArrayList<String>();
        for (String path : outputPaths) {
            if (StringUtils.isNullOrEmpty(path) || !path.startsWith("/json")) {
                throw ErrorFactory.create("Invalid JSON path: {0}.", path);
            }
            paths.add(path);
        }
        this.rootPaths = paths;
    }

    // Path -> output name.
    public void setMappings(Hashtable mappings) throws ProcedureException {
        // An entry whose key or name is not a String rejects the whole map and keeps the earlier
        // one. The table is copied, so later changes to the caller's table do not reach the
        // filter.
        Hashtable copy = new Hashtable();
        for (Object key : mappings.keySet()) {
            Object name = mappings.get(key);
            if (!(key instanceof String) || !(name instanceof String)) {
                throw ErrorFactory.create("Invalid JSON element map entry: {0}.", key);
            }
            copy.put(key, name);
        }
        this.mappings = copy;
    }

    // The mapped values found outside rows, by name.
    public Hashtable<String, Vector<String>> getElements() {
        return output.elements;
    }

    // Reads the JSON text; a root path given here replaces the output paths.
    public void parse(String json, String rootPath) throws ProcedureException {
        // A root path given here is stored as the output paths, so later parses without one still
        // use it.
        if (rootPath != null) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(rootPath);
            setOutputPaths(paths);
        }
        // All state of an earlier parse is cleared first, so one filter can read several texts.
        // The output paths and the mappings are kept.
        tokens.clear();
        currentPath.reset();
        output.reset();
        mappedDepth = 0;
        error = null;
        textNode = null;
        // A null text is read as empty text. Jackson then returns no token, so there are no rows
        // and no elements.
        try (JsonParser parser = source.createParser(json == null ? "" : json)) {
            if (!strict) {
                parser.enable(JsonParser.Feature.ALLOW_COMMENTS);
                parser.enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);
                parser.enable(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES);
                parser.enable(JsonParser.Feature.ALLOW_TRAILING_COMMA);
            }
            JsonToken token;
            while ((token = parser.nextToken()) != null) {
                switch (token) {
                    case START_OBJECT:
                        onOpen("{");
                        break;
                    case START_ARRAY:
                        onOpen("[");
                        break;
                    case END_OBJECT:
                        onToken("}");
                        break;
                    case END_ARRAY:
                        onToken("]");
                        break;
                    case FIELD_NAME:
                        onPropertyName(parser.getCurrentName());
                        break;
                    case VALUE_STRING:
                        // Strings are passed on quoted so that onToken and typeOf can tell them
                        // from numbers and literals by the leading quote. The string "null"
                        // therefore stays the text null rather than becoming a null value.
                        onToken(JsonBuilder.quote(parser.getText()));
                        break;
                    case VALUE_NULL:
                        onToken("null");
                        break;
                    default:
                        onToken(parser.getText());
                        break;
                }
                // An event stores its exception instead of throwing it. The exception is thrown
                // after that token, so no later token is read.
                if (error != null) {
                    throw SqlExceptions.wrap(error);
                }
            }
        } catch (IOException e) {
            throw ErrorFactory.wrap(e, "The JSON text could not be read: " + e.getMessage());
        }
    }

    public void onPropertyName(String name) {
        textNode = name;
    }

    public void onOpen(String value) {
        Level parent = tokens.top();
        Level level = new Level();
        level.array = "[".equals(value);
        if (parent == null) {
            level.key = "json";
        } else if (parent.array) {
            level.item = true;
            level.index = parent.items++;
        } else {
            level.key = textNode;
        }
        if (!level.item) {
            currentPath.append(level.key);
            level.stepped = true;
        }
        tokens.push(level);
        // The type is noted before arrayRows and objectRows describe the new container.
        readToken(value);
        arrayRows = level.array;
        objectRows = !level.array;
        String path = currentPath.toString();
        // Until this container closes, mappedDepth stays raised and onValue skips every value
        // inside it.
        if (mappings.containsKey(path)) {
            level.mapped = true;
            mappedDepth++;
        }
        // an unmapped array of a row's own member is kept as its JSON text while its items are values
        if (parent != null && parent.values != null) {
            parent.values = null;
        } else if (level.array && !flatten && mapAll && mappedDepth == 0 && output.isActive()
                && tokens.size() - 2 == (output.inSubRow() ? output.subLevel : output.rowLevel)) {
            level.values = new StringBuilder();
        }
        try {
            // A row starts only at an object and only while no row is open, so a matching object
            // inside a row starts no second row. Sub-rows do not nest either. The row level is the
            // index of this Level.
            if (objectRows && !output.isActive() && PathMatcher.matchesAny(rootPaths, path)) {
                level.row = true;
                output.beginRow(path, tokens.size() - 1);
            } else if (objectRows && output.isActive() && !output.inSubRow() && PathMatcher.matches(subPath, path)) {
                level.subRow = true;
                output.beginSubRow(path, tokens.size() - 1);
            }
        } catch (Exception e) {
            error = e;
        }
    }

    public void onToken(String token) {
        readToken(token);
        if ("}".equals(token) || "]".equals(token)) {
            Level level = tokens.pop();
            try {
                if (level.subRow) {
                    output.endSubRow();
                }
                if (level.row) {
                    output.endRow();
                }
            } catch (Exception e) {
                error = e;
            }
            if (level.mapped) {
                mappedDepth--;
            }
            if (level.values != null) {
                // This is written while currentPath still ends with the array's own step, under
                // the array's member name.
                try {
                    output.write(currentPath.toString(), level.key, "[" + level.values + "]");
                } catch (Exception e) {
                    error = e;
                }
            }
            // Only a container that added a step removes one. Array items never add a step.
            if (level.stepped) {
                currentPath.removeLast();
            }
            return;
        }
        Level parent = tokens.top();
        boolean item = parent != null && parent.array;
        // The items are added as their JSON text with strings still quoted, so the written text is
        // valid JSON.
        if (item && parent.values != null) {
            parent.values.append(parent.values.length() > 0 ? "," : "").append(token);
        }
        // A scalar at the root takes the step "json", a member takes its name, and an array item
        // adds no step.
        String step = parent == null ? "json" : textNode;
        if (!item) {
            currentPath.append(step);
        }
        // null becomes Java null and quoted strings are unquoted. Numbers, true and false keep
        // their text.
        currentValue = "null".equals(token) ? null : (token.startsWith("\"") ? StringUtils.unquote(token, true) : token);
        try {
            onValue(currentValue);
        } catch (Exception e) {
            error = e;
        }
        if (!item) {
            currentPath.removeLast();
        }
    }

    // A value at currentPath.
    protected void onValue(String value) throws ProcedureException {
        if (mappedDepth > 0) {
            return;
        }
        String path = currentPath.toString();
        // A mapping takes precedence over the automatic name. Unmapped values outside rows are
        // dropped.
        String name = (String) mappings.get(path);
        if (name != null) {
            output.write(path, name, value);
        } else if (mapAll && output.isActive()) {
            String autoName = output.autoName();
            if (autoName != null) {
                output.write(path, autoName, value);
            }
        }
    }

    // Notes the type of the token read and gives it back.
    protected String readToken(String token) {
        tokens.type = typeOf(token);
        return token;
    }

    /**
     * Whatever is not matched below is taken as a number. This relies on strings arriving quoted.
     */
    private static int typeOf(String token) {
        if ("{".equals(token)) {
            return OBJECT_TOKEN;
        } else if ("[".equals(token)) {
            return ARRAY_TOKEN;
        } else if ("}".equals(token) || "]".equals(token)) {
            return END_TOKEN;
        } else if (token.startsWith("\"")) {
            return STRING_TOKEN;
        } else if ("null".equals(token)) {
            return NULL_TOKEN;
        } else if ("true".equals(token) || "false".equals(token)) {
            return BOOLEAN_TOKEN;
        }
        return NUMBER_TOKEN;
    }

    // Whether the container at the index is an item of an array.
    protected static boolean isArrayItem(Tokens tokens, int index) {
        // An index out of range gives false instead of throwing.
        return index >= 0 && index < tokens.size() && tokens.level(index).item;
    }

    // The path step from the container at the index to the next one: the given name, else the
    // next container's member name (null for an array item).
    protected String parentPath(int index, String name) {
        if (name != null) {
            return name;
        }
        // Index -1 gives the root container's key "json". Past the last open container the result
        // is null.
        return index + 1 >= 0 && index + 1 < tokens.size() ? tokens.get(index + 1) : null;
    }

    private void emit(ParameterSource row) throws ProcedureException {
        if (visitor != null) {
            visitor.visit(new RequestContext(row));
        }
    }

    /**
     * A JSON path being built step by step.
     */
    protected static final class Path {
        private final StringBuilder text = new StringBuilder();
        private final ArrayList<Integer> marks = new ArrayList<Integer>();

        /**
         * marks holds the text length before each step, so removeLast cuts exactly one step, even
         * one that contains "/". append("json") and then append("data") give "/json/data", and
         * removeLast gives "/json" back. removeLast on an empty path throws.
         */
        public void append(String step) {
            marks.add(text.length());
            text.append('/').append(step);
        }

        void removeLast() {
            text.setLength(marks.remove(marks.size() - 1));
        }

        public void reset() {
            text.setLength(0);
            marks.clear();
        }

        public int length() {
            return text.length();
        }

        public boolean equalsPath(String path) {
            // null gives false. The whole text must match.
            return path != null && path.contentEquals(text);
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }

    /**
     * The containers open at the current token, outermost first, and the type of the token read.
     */
    protected static final class Tokens {
        private final ArrayList<Level> levels = new ArrayList<Level>();
        private int type = NULL_TOKEN;

        public int size() {
            return levels.size();
        }

        // The member name of the container at the index (null for an array item).
        public String get(int index) {
            return levels.get(index).key;
        }

        public int getType() {
            return type;
        }

        Level level(int index) {
            return levels.get(index);
        }

        Level top() {
            return levels.isEmpty() ? null : levels.get(levels.size() - 1);
        }

        void push(Level level) {
            levels.add(level);
        }

        Level pop() {
            return levels.remove(levels.size() - 1);
        }

        void clear() {
            levels.clear();
            type = NULL_TOKEN;
        }
    }

    static final class Level {
        String key;
        boolean array;
        boolean item;
        int index;
        // The number of items an array has had so far.
        int items;
        boolean stepped;
        boolean mapped;
        boolean row;
        boolean subRow;
        // the JSON text of the items so far of a row member's array of values (see onOpen)
        StringBuilder values;
    }

    /**
     * The row being read, its sub-rows and the document's elements.
     */
    protected final class Output {
        private ParameterSource row = null;
        private String rootPath = null;
        private int rowLevel = -1;
        private ParameterSource subRow = null;
        private int subLevel = -1;
        private final List<ParameterSource> subRows = new ArrayList<ParameterSource>();
        private final Hashtable<String, Vector<String>> elements = new Hashtable<String, Vector<String>>();

        public boolean isActive() {
            return row != null;
        }

        // The path of the innermost open row ("" when none).
        public String getRootPath() {
            // Inside a sub-row this returns the sub path as it was set, not the path that matched.
            return subRow != null ? subPath : rootPath == null ? "" : rootPath;
        }

        // A value under a name: in the innermost open row, else in the elements.
        public void write(String path, String name, String value) throws ProcedureException {
            // A value with a null name is dropped.
            if (name == null) {
                return;
            }
            if (subRow != null) {
                subRow.add(name, value);
            } else if (row != null) {
                row.add(name, value);
            } else {
                // Outside rows, one name collects every value under it in reading order.
                Vector<String> values = elements.get(name);
                if (values == null) {
                    values = new Vector<String>();
                    elements.put(name, values);
                }
                values.add(value);
            }
        }

        boolean inSubRow() {
            return subRow != null;
        }

        void reset() {
            row = null;
            rootPath = null;
            rowLevel = -1;
            subRow = null;
            subLevel = -1;
            subRows.clear();
            elements.clear();
            rowOpen = false;
        }

        void beginRow(String path, int level) throws ProcedureException {
            row = new CaseInsensitiveMultiMap();
            // "/json/data" gives "data". The items of that array share its path, so every row read
            // from the array gets the same name.
            row.set("json:repeatelementname", lastStep(path));
            rootPath = path;
            rowLevel = level;
            rowOpen = true;
        }

        void beginSubRow(String path, int level) throws ProcedureException {
            subRow = new CaseInsensitiveMultiMap();
            subRow.set("json:repeatelementname", lastStep(path));
            subLevel = level;
        }

        void endSubRow() {
            subRows.add(subRow);
            subRow = null;
            subLevel = -1;
        }

        // Hands over the row, or each of its sub-rows with the row's values added.
        void endRow() throws ProcedureException {
            // The row state is cleared before the visitor is called. A row with sub-rows is not
            // handed over itself; only its sub-rows are, each with the row's values copied in.
            ParameterSource done = row;
            row = null;
            rootPath = null;
            rowLevel = -1;
            rowOpen = false;
            if (subRows.isEmpty()) {
                emit(done);
                return;
            }
            // The sub-rows are copied and the list cleared before any of them is handed over.
            List<ParameterSource> subs = new ArrayList<ParameterSource>(subRows);
            subRows.clear();
            for (ParameterSource sub : subs) {
                ParameterSource.copy(done, sub, false);
                emit(sub);
            }
        }

        // The name of the value at the current token when it has no mapping, null when it gets none.
        String autoName() {
            int innermost = subRow != null ? subLevel : rowLevel;
            Level parent = tokens.top();
            // The stack is never empty here: this is called only while a row is open, so the row's
            // Level is on it.
            boolean item = parent.array;
            // Without flatten, only values that are direct members of the innermost row get a
            // name. A row member's array of values is written whole from onToken instead.
            if (!flatten && (item || tokens.size() - 1 != innermost)) {
                return null;
            }
            StringBuilder name = new StringBuilder();
            // The steps start below the row, not below the sub-row, so a sub-row's values carry
            // the steps from the row down. Take a row at /json/data with the value cells[0].value:
            // cells adds "cells", item 0 adds "0" and the member adds "value", giving
            // cells_0_value. A sub-row's own item index is left out.
            for (int i = rowLevel + 1; i < tokens.size(); i++) {
                Level level = tokens.level(i);
                if (level.item) {
                    if (vectorItems && !level.subRow) {
                        step(name, String.valueOf(level.index));
                    }
                } else {
                    step(name, level.key);
                }
            }
            // A scalar array item adds no step of its own, so both items of "tags": [1, 2] are
            // named tags.
            if (!item) {
                step(name, textNode);
            }
            return name.length() == 0 ? null : name.toString();
        }

        private void step(StringBuilder name, String step) {
            if (name.length() > 0) {
                name.append('_');
            }
            name.append(step);
        }

        private String lastStep(String path) {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }
}
