package ZenneVia;

import java.util.List;

final class ResetCellsVisitor extends CellVisitor {

   public ResetCellsVisitor(CellVisitor base, List<Exception> errors) {
      super(base, errors);
   }

   @Override
   public void visit(QueryNode n, QueryContext ctx, RewriteContext rewriteCtx) throws Exception {
      WhereClause where = n.getWhere();
      where.clear();

      for(SqlExpression e : n.getExpressions()) {
         if(e.getFunction() != null) {
            e.getFunction().getParameters()[0] = null;
         }
      }

   }
}
