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
  public void visit(QueryNode obj, RewriteContext context)
  {
    // The cast requires obj to be a QueryBlock, so accepts must admit only such nodes.
    new AndJoinRewriter(null, this.errors).rewrite((QueryBlock) obj, this.context, context);
  }

  @Override
  protected boolean accepts(QueryNode obj)
  {
    return isApplicable(obj);
  }

}
