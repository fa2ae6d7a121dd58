/*
 * STRTODATE parses its first argument using the second as the format. A null first argument, or
 * any failure while parsing, yields null rather than an error.
 */
package ZenneVia;

import java.sql.Types;

public class StrToDateFunction extends SqlFunction {
    public StrToDateFunction() {
        super("STRTODATE", Types.TIMESTAMP, 2, 2);
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] args) throws Exception {
        checkArgs(args);
        if (isNull(args[0])) {
            return null;
        }
        String str = Values.toText(args[0], "");
        String format = Values.toText(args[1], "");
        try {
            return DateParser.parse(str, format);
        } catch (Exception e) {
            return null;
        }
    }
}
