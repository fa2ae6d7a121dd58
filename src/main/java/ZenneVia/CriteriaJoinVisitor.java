/*
 * Rewrites a query block's criteria by wrapping it in a Query and running CriteriaRewriter on
 * blocks that isApplicable accepts.
 */
package ZenneVia;

import java.util.List;

final class CriteriaJoinVisitor
  extends AliasRewriteBase
{
  public CriteriaJoinVisitor(QueryContext querycontext, List<Exception> exceptions)
  {
    super(AliasMode.Criteria, querycontext, exceptions);
  }
  
  @Override
  public void visit(QueryNode block, RewriteContext context)
  {
    Query query = new Query(block);
    try
    {
      CriteriaRewriter rewriter = new CriteriaRewriter();
      rewriter.rewrite(query);
    }
    catch (Exception e)
    {
      // Failures are added to the shared error list instead of thrown, so visiting goes on.
      errors.add(e);
    }
  }
  
  @Override
  protected boolean accepts(QueryNode block)
  {
    return isApplicable(block);
  }
}
