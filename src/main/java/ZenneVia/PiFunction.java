/*
 * PI is registered with zero minimum and maximum arguments and returns Math.PI as a Double after
 * checkArgs.
 */
package ZenneVia;

import java.sql.Types;

public class PiFunction extends SqlFunction {

    public PiFunction() {
        super("PI", Types.DOUBLE, 0, 0);
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] args) throws Exception {
        checkArgs(args);
        return Double.valueOf(Math.PI);
    }
}
