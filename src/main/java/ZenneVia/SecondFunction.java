/*
 * Evaluates SQL SECOND on one argument; a null stays null, and any other value is parsed as a date
 * and formatted with "s".
 */
package ZenneVia;

import java.sql.Types;

public class SecondFunction extends SqlFunction
{

    public SecondFunction()
    {
        super("SECOND", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] values) throws Exception
    {
        checkArgs(values);
        if (isNull(values[0]))
        {
            return null;
        }
        // The formatted seconds text is parsed into an Integer, so "7" becomes 7.
        return Integer.valueOf(Values.toDateParser(values[0], new DateParser()).format("s"));
    }

}
