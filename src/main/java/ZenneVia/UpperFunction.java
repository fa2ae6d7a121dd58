/*
 * Evaluates SQL UPPER on exactly one argument; a null input returns null instead of text.
 */
package ZenneVia;

import java.sql.Types;

public class UpperFunction extends SqlFunction
{

    public UpperFunction()
    {
        super("UPPER", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] values) throws Exception
    {
        checkArgs(values);
        if (isNull(values[0]))
        {
            return null;
        }
        // Non-null values are converted to text first; the no-argument toUpperCase uses the
        // default locale.
        return Values.toText(values[0], "").toUpperCase();
    }

}
