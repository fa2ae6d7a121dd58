package ZenneVia;

/**
 * The object type a GRANT / REVOKE names before the privilege level: TABLE, FUNCTION or PROCEDURE.
 */
public class SheetData {
    private final String objectType;

    public SheetData(String objectType) {
        this.objectType = objectType;
    }

    @Override
    public String toString() {
        return objectType;
    }
}
