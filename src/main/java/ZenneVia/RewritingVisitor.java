/*
 * Walks a query tree and passes every node except the root to a QueryRewriter. Each node gets a
 * RewriteContext descended from the current one, and the outer context is restored afterwards.
 * Subquery expressions are entered explicitly, so their inner query blocks reach the listener too.
 * Exceptions raised by visitSafely are collected into the shared list instead of propagating.
 */
package ZenneVia;

import java.util.List;

public final class RewritingVisitor extends QueryVisitor
{
  private final List<Exception> errors;
  private final QueryContext queryContext;
  private final QueryRewriter listener;
  private RewriteContext rewriteContext;
  /**
   * The flag is cleared by the first visitNode call and never set again, so one instance handles
   * one root.
   */
  private boolean first = true;

  public RewritingVisitor(QueryRewriter listener, List<Exception> collector, QueryContext qContext, RewriteContext rContext)
  {
    this.listener = listener;
    this.errors = collector;
    this.queryContext = qContext;
    this.rewriteContext = rContext;
  }

  public void visitSafely(QueryNode node)
    throws ProcedureException
  {
    try
    {
      visitNode(node);
    }
    catch (Exception ex)
    {
      // Any exception from the walk is added to the shared list, and the walk stops at that point.
      this.errors.add(ex);
    }
  }

  @Override
  protected SqlExpression rewriteNode(SqlExpression expression)
    throws Exception
  {
    if ((expression instanceof SubqueryExpression))
    {
      SubqueryExpression aSubQueryEx = (SubqueryExpression)expression;
      QueryBlock subSelect = aSubQueryEx.getOperand().getQuery();
      // The expression is rebuilt around the visited block only when visitNode returns true.
      if (visitNode(subSelect)) {
        expression = new SubqueryExpression(aSubQueryEx.getKind(), aSubQueryEx.getAlias(), new SubqueryValue(subSelect));
      }
      return expression;
    }
    return super.rewriteNode(expression);
  }

  @Override
  protected boolean visitNode(QueryNode node)
    throws Exception
  {
    // the root node is not passed to the listener
    if (this.first)
    {
      this.first = false;
    }
    else
    {
      RewriteContext outer = this.rewriteContext;
      // The context is descended for the child and restored afterwards, so siblings see the same
      // outer context.
      this.rewriteContext = RewriteContext.descend(this.rewriteContext, node);
      this.listener.visit(node, this.queryContext, this.rewriteContext);
      this.rewriteContext = outer;
      // the listener has walked the node's own nested queries
      return false;
    }

    // Only the root falls through to the base walk, which reaches its children.
    super.visitNode(node);
    return false;
  }
}
