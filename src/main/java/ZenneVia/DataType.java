package ZenneVia;

/**
 * The type of a literal value in a statement.
 */
public enum DataType {
    STRING,
    NUMBER,
    BOOLEAN,
    DATETIME,
    NULL
}
