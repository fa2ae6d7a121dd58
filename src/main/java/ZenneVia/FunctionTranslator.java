package ZenneVia;

/**
 * Turns a call of a function the engine does not have into an expression it can evaluate.
 */
public interface FunctionTranslator {

    // true when the translator takes the expression
    boolean accepts(SqlExpression expression);

    // the expression that replaces an accepted one
    SqlExpression translate(SqlExpression expression) throws Exception;
}
