/*
 * Rewrites SELECT nodes in place. It removes the WHERE clause and replaces the first argument of
 * each function call in the select list with a NULL literal. Nodes of any other kind are left
 * untouched.
 */
package ZenneVia;

import java.util.List;

final class ResetCellsVisitor extends QueryRewriter {

   public ResetCellsVisitor(QueryRewriter base, List<Exception> errors) {
      super(base, errors);
   }

   @Override
   public void visit(QueryNode n, QueryContext ctx, RewriteContext rewriteCtx) throws Exception {
      if (!(n instanceof SelectNode)) return;
      ((SelectNode) n).setWhere(null);

      for(SqlExpression e : ((SelectNode) n).getSelectItems()) {
         if(e instanceof FunctionCall && ((FunctionCall) e).getArguments().size() > 0) {
            ((FunctionCall) e).getArguments().set(0, new SqlLiteral(DataType.NULL, null));
         }
      }

   }
}
