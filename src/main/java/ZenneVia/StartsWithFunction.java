package ZenneVia;

import java.sql.Types;

/**
 * The STARTSWITH function.
 * Tests whether a string starts with a given prefix.
 */
public class StartsWithFunction
    extends SqlFunction {

    /**
     * Constructor.
     */
    public StartsWithFunction() {
        super("STARTSWITH", Types.INTEGER, 2, 2);
    }

    /**
     * Runs the function and returns the result.
     *
     * @param c    The query context.  Used for arg evaluation.
     * @param args The arguments to the function.
     *
     * @return 1 if the first arg begins with the second arg, otherwise 0.
     */
    @Override
	public Object evaluate(
        ExecutionContext c, Object[] args)
        throws Exception {

        if (!checkArgs(
            args,
            true)) {
            return null;
        }

        String strarg = Values.toText(
            args[0],
            "");
        String substrarg = Values.toText(
            args[1],
            "");

        // If we are case sensitive, then just use the substring method
        // as it is.
        if (c.isCaseSensitive()) {
            return strarg.startsWith(
                    substrarg) ? 1 : 0;
        }

        // for case insensitive, convert both to lower and upper, to see if
        // they match. Strangely, converting to upper does not alway produce
        // the same behavior as converting back to lower case.
        boolean matchesLower = strarg.toLowerCase().startsWith(
            substrarg.toLowerCase());
        boolean matchesUpper = strarg.toUpperCase().startsWith(
            substrarg.toUpperCase());

        return (matchesLower || matchesUpper) ? 1 : 0;
    }
}
