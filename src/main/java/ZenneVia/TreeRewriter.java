/*
 * Applies a rewriting pass to query blocks. A set operation is handled by recursing into both
 * sides. A plain select is walked by a RewritingVisitor that calls back into this rewriter for
 * every nested node, and errors are gathered in the shared collector.
 */
package ZenneVia;

import java.util.List;

class TreeRewriter extends QueryRewriter
{
  public TreeRewriter(QueryRewriter parentRewriter, List<Exception> exceptionCollector)
  {
    super(parentRewriter, exceptionCollector);
  }

  @Override
  public void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception
  {
    // Only query blocks are handled; other nodes are ignored.
    if (!(node instanceof QueryBlock))
    {
      return;
    }
    if ((node instanceof SetOperationNode))
    {
      SetOperationNode aSubQuery = (SetOperationNode)node;
      // Both sides get the same context, so a rewrite on the left does not change what the right
      // side sees.
      visit(aSubQuery.getLeft(), context, rewriteContext);
      visit(aSubQuery.getRight(), context, rewriteContext);
    }
    else
    {
      SelectNode aSelect = (SelectNode)node;

      final RewritingVisitor visitor = new RewritingVisitor(this, errors, context, rewriteContext);
      // Exceptions from the walk go into errors instead of escaping, so the empty-array cleanup
      // below still runs.
      visitor.visitSafely(aSelect);

      // drop a lone empty array from the select list
      if ((aSelect.getSelectItems() != null) && 
        (aSelect.getSelectItems().size() == 1) && 
        ((aSelect.getSelectItems().get(0) instanceof ArrayExpression)) && 
        (((ArrayExpression)aSelect.getSelectItems().get(0)).getItems().length == 0))
      {
        aSelect.getSelectItems().clear();
      }
    }
  }
}
