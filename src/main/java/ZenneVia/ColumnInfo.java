package ZenneVia;

import java.util.Map;
import java.util.TreeMap;

/**
 * A column of a table or of a result: its name, its java.sql.Types code and its size. A column of a
 * definition (a table column, a procedure input or output) also has the definition's attributes, by
 * name in any case ("OTHER:COLUMNID", "other:outputname", "required", ...).
 */
public class ColumnInfo {
    private final String name;
    private final int type;
    private final int size;
    private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ColumnInfo(String name, int sqlType, int size) {
        this.name = name;
        this.type = sqlType;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    // the java.sql.Types code
    public int getType() {
        return type;
    }

    // the maximum length of a value, 0 when unknown
    public int getSize() {
        return size;
    }

    // the column holding the id of a sheet row
    public boolean isRowId() {
        return "RowId".equalsIgnoreCase(name);
    }

    // the attribute's value, null when the column has none
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    // an input that must be given (the definition's required="true")
    public boolean isRequired() {
        return StringUtils.toBoolean(getAttribute("required"), false);
    }
}
