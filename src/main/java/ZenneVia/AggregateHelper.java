package ZenneVia;

/**
 * Tells the calls of aggregate functions (COUNT, SUM, MIN, ...) from other expressions.
 */
public final class AggregateHelper {
    private static final FunctionResolver FUNCTIONS = new FunctionResolver();

    private AggregateHelper() {
    }

    public static boolean isAggregate(SqlExpression e) {
        if (!(e instanceof FunctionCall)) {
            return false;
        }
        try {
            return FUNCTIONS.resolve(e).getInfo(null).isAggregate();
        } catch (Exception unknown) {
            return false;
        }
    }
}
