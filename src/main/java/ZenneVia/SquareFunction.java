/*
 * Implements the SQL function SQUARE with one argument and a double result: null yields null,
 * otherwise the argument as a double times itself, e.g. 3 gives 9.0.
 */
package ZenneVia;

import java.sql.Types;

public class SquareFunction extends SqlFunction {

    public SquareFunction() {
        super("SQUARE", Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] args)
            throws Exception {
        checkArgs(args);
        if (isNull(args[0]))
            return null;
        double value = Values.toDouble(args[0], 0.0);
        return value * value;
    }
}
