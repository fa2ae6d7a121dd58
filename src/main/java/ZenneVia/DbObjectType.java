package ZenneVia;

/**
 * The kind of object a MySQL ALTER or DROP statement names.
 */
public enum DbObjectType {
    /**
     * Used for ALTER/DROP DATABASE and ALTER/DROP USER.
     */
    DATABASE,
    USER
}
