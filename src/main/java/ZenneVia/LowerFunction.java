/*
 * SQL LOWER function. After checkArgs, it returns null for a null argument, and otherwise the
 * argument converted to text and lower-cased.
 */
package ZenneVia;

import java.sql.Types;

public class LowerFunction extends SqlFunction {
  public LowerFunction() {
    super("LOWER", Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(ExecutionContext node, Object[] parameters) throws Exception {
    checkArgs(parameters);
    if (isNull(parameters[0])) 
      return null;
    else
      return Values.toText(parameters[0], "").toLowerCase();
  }

}
