package ZenneVia;

import java.sql.Types;

/**
 * The SQL type of a value: its java.sql.Types code.
 */
public class TypeDescriptor {
    public int typeCode;

    public TypeDescriptor() {
        this(Types.OTHER);
    }

    public TypeDescriptor(int typeCode) {
        this.typeCode = typeCode;
    }
}
