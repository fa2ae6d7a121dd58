package ZenneVia;

/**
 * The kinds of table constraint.
 */
public enum ConstraintType {
    CHECK
}
