/*
 * Implements the argument-free SYSUTCDATETIME function, returning the current time from DateParser
 * converted to UTC as a TIMESTAMP.
 */
package ZenneVia;

import java.sql.Types;

public class SysUtcDateTimeFunction
  extends SqlFunction
{
  public SysUtcDateTimeFunction()
  {
    super("SYSUTCDATETIME", Types.TIMESTAMP, 0, 0);
  }
  
  @Override
  public Object evaluate(ExecutionContext context, Object[] args)
    throws Exception
  {
    checkArgs(args);
    
    return DateParser.now().toUtc();
  }
}
