package ZenneVia;

import java.util.List;

final class EquiInnerJoinRule
  extends AliasRewriteBase
{
  /** Creates a new equi-inner join rule.
   *  @param params The query context
   *  @param warnings Collected warnings
   */
  public EquiInnerJoinRule(QueryContext params, List<Exception> warnings)
  {
    super(AliasMode.EquiInnerJoin, params, warnings);
  }

  @Override
  public void apply(QueryNode obj, RewriteContext context)
  {
    new AndJoinRewriter(null, this.warnings).rewrite((QueryBlock) obj, this.queryContext, context);
  }

  @Override
  protected boolean accepts(QueryNode obj)
  {
    return isApplicable(obj);
  }

}
