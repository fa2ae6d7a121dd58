/*
 * SQRT: null gives null; other values become doubles, falling back to 0.0.
 */
package ZenneVia;

import java.sql.Types;

/**
 * Calculate the square root of a number.
 */
public class SqrtFunction extends SqlFunction {
	public SqrtFunction() {
		super("SQRT", Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(ExecutionContext context, Object[] args)
			throws Exception {
		checkArgs(args);
		if (isNull(args[0]))
			return null;

		// For example 9 gives 3.0; a negative input gives NaN.
		return toResult(Math.sqrt(Values.toDouble(args[0], 0.0)));
	}
}
