/*
 * YEAR SQL function with an integer result type: it returns null for a null argument and otherwise
 * the year that DateParser reads from the argument.
 */
package ZenneVia;

import java.sql.Types;

public class YearFunction extends SqlFunction {
    public YearFunction() {
        super("YEAR", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] args) throws Exception {
        checkArgs(args);
        if (isNull(args[0])) {
            return null;
        }
        DateParser p = new DateParser();
        return Values.toDateParser(args[0], p).getYear();
    }
}
