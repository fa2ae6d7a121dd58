package ZenneVia;

import java.sql.Types;

/**
 * StringCompareFunction provides a SQL-callable helper that compares two
 * string values.
 */
public class StringCompareFunction extends SqlFunction {
    /** Two or three arguments (left, right, optional flag). */
    public StringCompareFunction() {
        // Registers STRING_COMPARE with an INTEGER result and two or three arguments.
        super("STRING_COMPARE", Types.INTEGER, 2, 3);
    }

    /** Performs the comparison; null values sort after non-null ones. */
    @Override
    public Object evaluate(ExecutionContext reader, Object[] args) throws Exception {
        boolean b = false;
        if (args.length > 2) {
            // A missing or null third argument counts as false. The flag is passed to compare as
            // its third argument.
            String sb = Values.toText(args[2], null);
            b = StringUtils.toBoolean(sb, false);
        }

        // Example: (null, "a") returns 1, ("a", null) returns -1, and two nulls return 0.
        if (isNull(args[0]) && !isNull(args[1])) {
            return 1;
        } else if (!isNull(args[0]) && isNull(args[1])) {
            return -1;
        } else if (isNull(args[0]) && isNull(args[1])) {
            return 0;
        }

        if (b) {
            return StringUtils.compare(Values.toText(args[0], ""), Values.toText(args[1], ""), true);
        }
        else {
            return StringUtils.compare(Values.toText(args[0], ""), Values.toText(args[1], ""), false);
        }
    }


}
