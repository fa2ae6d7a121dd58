package ZenneVia;

import java.util.List;

public final class RewritingVisitor extends QueryVisitor
{
  private final List<Exception> errors;
  private final QueryContext queryContext;
  private final NodeVisitor listener;
  private RewriteContext rewriteContext;
  private boolean first = true;

  public RewritingVisitor(NodeVisitor listener, List<Exception> collector, QueryContext qContext, RewriteContext rContext)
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
      QueryBlock subSelect = ((SubqueryValue)aSubQueryEx.getOperand()).getQuery();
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
      this.rewriteContext = RewriteContext.descend(this.rewriteContext, node);
      this.listener.visit(node, this.queryContext, this.rewriteContext);
    }

    super.visitNode(node);
    return false;
  }
}
