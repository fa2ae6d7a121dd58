/*
 * Implements the SQL SIN function: one argument, a null result for a null argument, and a double
 * result.
 */
package ZenneVia;

import java.sql.Types;

public class SinFunction extends SqlFunction
{
  public SinFunction()
  {
    super("SIN", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(ExecutionContext context, Object[] parameters)
    throws Exception
  {
    checkArgs(parameters);
    if (isNull(parameters[0])) return null;

    // Values that cannot be converted become 0.0, and the argument is in radians as Math.sin
    // expects.
    double phase = Values.toDouble(parameters[0], 0.0D);
    return Double.valueOf(Math.sin(phase));
  }
}
