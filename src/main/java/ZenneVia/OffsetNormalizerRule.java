package ZenneVia;

import java.util.List;

public class OffsetNormalizerRule
  extends AliasRewriteBase
{
  private Connection2 connection;

  public OffsetNormalizerRule(QueryContext params, Connection2 conn, List<Exception> warnings)
  {
    super(AliasMode.OffsetNormalizer, params, warnings);

    connection = conn;
  }

  @Override
  public void visit(QueryNode obj, RewriteContext context)
  {
    try
    {
      new OffsetNormalizer(connection).normalize(new Query(obj));
    }
    catch(Exception exception)
    {
      errors.add(exception);
    }
  }

  @Override
  protected boolean accepts(QueryNode obj)
  {
    return isApplicable(obj);
  }
}
