package ZenneVia;

import java.util.Vector;

/**
 * A node of a JSON tree: an object or array with child nodes, or a value holding its JSON text.
 * An object or array without children may hold its whole JSON text as its value instead.
 * Besides the node kinds, the int constants name the value types JsonBuilder writes.
 */
public abstract class JsonTreeNode<T extends JsonTreeNode<T>> {
    // Node kinds.
    public static final int VALUE = 0;
    public static final int OBJECT = 1;
    public static final int ARRAY = 2;
    // Value types: a quoted string, true/false, numbers, an id (a number unless it is not one),
    // JSON text written as it is (RAW) or as a column's aggregate (an object or array).
    public static final int STRING = 3;
    public static final int BOOLEAN = 4;
    public static final int INTEGER = 5;
    public static final int DECIMAL = 6;
    public static final int ID = 7;
    public static final int RAW = 8;
    public static final int AGGREGATE = 9;

    public static final String QUOTE = "\"";
    public static final int DEFAULT_PATH_COUNT = 0;

    private final int type;
    private final String name;
    private String value;
    // The number of path steps from the root to this node.
    private final int pathCount;
    private final Vector<T> children;
    private T parent = null;

    protected JsonTreeNode(int type, String name, String value, int pathCount, Vector<T> children) throws ProcedureException {
        if (type != VALUE && type != OBJECT && type != ARRAY) {
            throw ErrorFactory.create("Invalid JSON node type {0}.", type);
        }
        this.type = type;
        this.name = name;
        this.value = value;
        this.pathCount = pathCount;
        this.children = new Vector<T>();
        if (children != null) {
            for (T child : children) {
                addChild(child);
            }
        }
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getPathCount() {
        return pathCount;
    }

    public T getParent() {
        return parent;
    }

    public Vector<T> getChildren() {
        return children;
    }

    public T getChild(int index) {
        return children.get(index);
    }

    @SuppressWarnings("unchecked")
    public void addChild(T node) throws ProcedureException {
        if (type == VALUE) {
            throw ErrorFactory.create("A JSON value cannot have children.");
        }
        ((JsonTreeNode<T>) node).parent = (T) this;
        children.add(node);
    }

    // A deep copy of the node.
    public abstract T copy(T other) throws ProcedureException;

    /**
     * Appends the node's value: a value's JSON text (null when it has none); for an object or array
     * holding its JSON text, the text after the opening bracket (the caller writes the bracket).
     */
    public void appendValue(StringBuilder sb) {
        if (type == VALUE) {
            sb.append(value == null ? "null" : value);
        } else if (value != null && value.length() > 0) {
            sb.append(value.substring(1));
        }
    }
}
