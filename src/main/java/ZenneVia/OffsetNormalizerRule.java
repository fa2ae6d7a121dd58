/*
 * Runs an OffsetNormalizer, built with the stored connection, on each accepted node wrapped as a
 * Query. Any exception is added to the shared errors list instead of thrown, so visit returns
 * normally.
 */
package ZenneVia;

import java.util.List;

public class OffsetNormalizerRule
  extends AliasRewriteBase
{
  private DataConnection connection;

  public OffsetNormalizerRule(QueryContext params, DataConnection conn, List<Exception> warnings)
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
