package ZenneVia;

/**
 * A value as a source gave it: the source, the raw value and the java.sql.Types code it has (0 when
 * not known).
 */
public class ValueBase {
    protected final Object source;
    protected final Object rawValue;
    protected final int type;

    public ValueBase(Object source, Object rawValue, int type) {
        this.source = source;
        this.rawValue = rawValue;
        this.type = type;
    }
}
