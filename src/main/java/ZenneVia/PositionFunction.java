package ZenneVia;

import java.sql.Types;

/**
 * POSITION(substr IN str), as MysqlDialect reads it: the 1-based place of substr in str, 0 when absent.
 */
public class PositionFunction extends SqlFunction {

    public PositionFunction() {
        super("POSITION", Types.INTEGER, 2, 2);
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] args) throws Exception {
        // When checkArgs refuses the arguments, the result is null.
        if (!checkArgs(args, true)) {
            return null;
        }
        String part = Values.toText(args[0], "");
        String text = Values.toText(args[1], "");
        if (!ctx.isCaseSensitive()) {
            part = part.toLowerCase();
            text = text.toLowerCase();
        }
        // indexOf is 0-based and gives -1 when absent, so +1 gives the 1-based place or 0. "b" in
        // "abc" gives 2, and an empty substr gives 1.
        return text.indexOf(part) + 1;
    }
}
