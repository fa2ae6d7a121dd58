package ZenneVia;

/**
 * The object type a GRANT / REVOKE names before the privilege level: TABLE, FUNCTION or PROCEDURE.
 */
public class PrivilegeObjectType {
    private final String objectType;

    public PrivilegeObjectType(String objectType) {
        this.objectType = objectType;
    }

    @Override
    public String toString() {
        return objectType;
    }
}
