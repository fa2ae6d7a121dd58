package ZenneVia;

import java.math.BigDecimal;

/**
 * The NEGATE function.
 * Takes numbers and turns them into negative values.
 */
public class NegateFunction
    extends SqlFunction {

    /**
     * Constructor.
     */
    public NegateFunction() {
        super("NEGATE", VALUE_TYPE, 1, 1);
    }

    /**
     * Runs the function and returns the result.
     *
     * @param c    The query context.  Used for arg evaluation.
     * @param args The arguments to the function.
     *
     * @return A number object with a negative version of the value.
     */
    @Override
	public Object evaluate(
        ExecutionContext c, Object[] args)
        throws Exception {

        // assert arg count
        checkArgs(args);

        // A null argument yields null rather than an error.
        if (isNull(args[0])) {
            return null;
        }

        // The subtraction promotes short to int, so a Short argument returns an Integer. Integer
        // and Long wrap at their minimum: negating Integer.MIN_VALUE gives Integer.MIN_VALUE.
        if (args[0] instanceof Short) {
          return (0 - ((Short)args[0]).shortValue());
        } else if (args[0] instanceof Integer) {
          return (0 - ((Integer)args[0]).intValue());
        } else if (args[0] instanceof Long) {
          return (0 - ((Long)args[0]).longValue());
        } else if (args[0] instanceof Double) {
          return (0.0d - ((Double)args[0]).doubleValue());
        } else if (args[0] instanceof Float) {
          return (0.0f - ((Float)args[0]).floatValue());
        } else if (args[0] instanceof BigDecimal) {
          BigDecimal decarg = (BigDecimal)args[0];
          BigDecimal zeroval = new BigDecimal("0");
          return zeroval.subtract(decarg);
        }

        // Any other argument type, such as a string, is rejected.
        throw FunctionErrors.create(
            "Function",
            MessageFormatter.format("Invalid dataTypes for Function NEGATE."),
            new Object[0]);

    }
}
