/*
 * Applies an implicit-join rewrite to a query block, picking the join type from the visitor's
 * AliasMode.
 */
package ZenneVia;

import java.util.List;

final class ImplicitJoinVisitor
  extends AliasRewriteBase
{
  public ImplicitJoinVisitor(AliasMode mode, QueryContext querycontext, List<Exception> exceptions)
  {
    super(mode, querycontext, exceptions);
  }
  
  @Override
  public void visit(QueryNode block, RewriteContext context)
  {
    JoinRewriter rewriter = null;
    // Cross joins use no AndJoinRewriter, while natural, comma and inner joins chain one in; any
    // other mode leaves the block unchanged.
    if (AliasMode.ImplicitCrossJoin == mode) {
      rewriter = new JoinRewriter(null, errors, JoinType.CROSS);
    } else if (AliasMode.ImplicitNaturalJoin == mode) {
      rewriter = new JoinRewriter(new AndJoinRewriter(null, errors), errors, JoinType.NATURAL);
    } else if (AliasMode.ImplicitCommaJoin == mode) {
      rewriter = new JoinRewriter(new AndJoinRewriter(null, errors), errors, JoinType.COMMA);
    } else if (AliasMode.ImplicitInnerJoin == mode) {
      rewriter = new JoinRewriter(new AndJoinRewriter(null, errors), errors, JoinType.INNER);
    }
    if (rewriter == null) {
      return;
    }
    // Passes both the context held by the base class and the one given to this visit.
    rewriter.rewrite((QueryBlock)block, this.context, context);
  }
  
  @Override
  protected boolean accepts(QueryNode block)
  {
    return isApplicable(block);
  }
}
