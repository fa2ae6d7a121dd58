package ZenneVia;

/**
 * A named option of a statement: name = value in CREATE / ALTER DATABASE, a variable of SET, or an entry
 * of GRANT ... WITH.
 */
public class Option {
    public String name;
    public Object value;
}
