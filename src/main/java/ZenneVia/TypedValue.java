package ZenneVia;

/**
 * A literal value and its type.
 */
public class TypedValue {
    private final DataType type;
    private final Object value;

    public TypedValue(DataType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public DataType getDataType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    // the value as text, or dflt when it is null
    public String asString(String dflt) {
        return value == null ? dflt : value.toString();
    }
}
