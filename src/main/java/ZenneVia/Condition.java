package ZenneVia;

/**
 * A boolean expression: a comparison, AND / OR, NOT, EXISTS.
 */
public abstract class Condition extends SqlExpression {

    // the query this condition tests rows against (EXISTS (SELECT ...), x IN (SELECT ...)), or null
    public QueryBlock getSubquery() {
        return null;
    }
}
