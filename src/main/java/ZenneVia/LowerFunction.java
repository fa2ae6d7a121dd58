package ZenneVia;

public class LowerFunction extends ScalarFunction {
  public LowerFunction() {
    super("LOWER", 12, 1, 1);
  }

  @Override
  public Object evaluate(EvaluationContext node, Object[] parameters) throws Exception {
    checkArguments(parameters);
    if (isNull(parameters[0])) 
      return null;
    else
      return Values.toText(parameters[0], "").toLowerCase();
  }

}
