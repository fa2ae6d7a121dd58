/*
 * SQL STUFF with four arguments. It deletes a run of characters from a string at a one-based
 * position and inserts a replacement there. Invalid positions or lengths give null rather than an
 * error.
 */
package ZenneVia;

import java.sql.Types;

public class StuffFunction extends SqlFunction {

    public StuffFunction() {
        super("STUFF", Types.VARCHAR, 4, 4);
    }

    @Override
    public Object evaluate(ExecutionContext target, Object[] args) throws Exception {
        // When the argument check fails, the result is SQL null.
        if (!this.checkArgs(args, true)) {
            return null;
        } else {
            String val = Values.toText(args[0], null);
            String subst = Values.toText(args[3], null);
            int start;
            try {
                // The one-based start becomes zero-based. A non-integer start raises a function
                // error instead of a conversion error.
                start = Values.asInt(args[1], 0) - 1;
            } catch (Exception e) {
                throw FunctionErrors.create("Function", MessageFormatter.format
                        ("You must specify an integer for the start position."), new Object[0]);
            }

            int len;
            try {
                len = Values.asInt(args[2], 0);
            } catch (Exception e) {
                throw FunctionErrors.create("Function", MessageFormatter.format
                        ("You must specify an integer for the length."), new Object[0]);
            }

            // Example: STUFF('abcdef', 2, 3, 'XY') gives start 1, then "a" + "XY" + "ef", which is
            // "aXYef". A length past the end is clamped, so STUFF('abc', 2, 10, 'Z') is "aZ".
            // Start 0, a start past the last character, or a negative length gives null.
            return start >= 0 && start < val.length() && len >= 0 ? val.substring(0, start) + subst + val.substring(Math.min(val.length(), start + len)) : null;
        }
    }
}
