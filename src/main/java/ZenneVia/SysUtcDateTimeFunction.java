package ZenneVia;

public class SysUtcDateTimeFunction
  extends SqlFunction
{
  public SysUtcDateTimeFunction()
  {
    super("SYSUTCDATETIME", 93, 0, 0);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    validateArgs(args);
    
    return DateParser.now().toUtc();
  }
}
