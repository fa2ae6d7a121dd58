package ZenneVia;

public class SysUtcDateTimeFunction
  extends SqlFunction
{
  public SysUtcDateTimeFunction()
  {
    super("SYSUTCDATETIME", 93, 0, 0);
  }
  
  @Override
  public Object evaluate(ExecutionContext context, Object[] args)
    throws Exception
  {
    checkArgs(args);
    
    return DateParser.now().toUtc();
  }
}
