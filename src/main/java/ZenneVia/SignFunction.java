/*
 * SQL SIGN: a null argument gives null; otherwise the value taken as a double yields -1, 0 or 1,
 * so -3.5 gives -1.
 */
package ZenneVia;

import java.sql.Types;

public class SignFunction extends SqlFunction {
    public SignFunction() {
        super("SIGN", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] values) throws Exception {
        checkArgs(values);

        if (isNull(values[0])) return null;

        double value = Values.toDouble(values[0], 1.0D);
        if (value == 0.0D) {
            return 0;
        } else {
            return value < 0.0D ? -1 : 1;
        }
    }
}
