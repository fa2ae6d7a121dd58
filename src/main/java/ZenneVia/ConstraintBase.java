package ZenneVia;

/**
 * A table constraint: its kind and its name (null when unnamed).
 */
public abstract class ConstraintBase {
    protected final ConstraintType type;
    protected final String name;

    protected ConstraintBase(ConstraintType type, String name) {
        this.type = type;
        this.name = name;
    }
}
