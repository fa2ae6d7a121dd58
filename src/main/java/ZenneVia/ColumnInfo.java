package ZenneVia;

/**
 * A column of a table or of a result: its name, its java.sql.Types code and its size.
 */
public class ColumnInfo {
    private final String name;
    private final int type;
    private final int size;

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
}
