/*
 * Rewrite pass that runs IsNullKeyColumnPass over a Query wrapping each visited node. Any
 * exception is added to the shared errors list instead of being thrown.
 */
package ZenneVia;

import java.util.List;

final class IsNullMinimizer extends AliasRewriteBase {

   public IsNullMinimizer(QueryContext context, List<Exception> errors) {
      super(AliasMode.MinimizeIsnullKeyColumn, context, errors);
   }

   @Override
   public void visit(QueryNode node, RewriteContext ctx) {
      try {
         IsNullKeyColumnPass pass = new IsNullKeyColumnPass(this.context);
         pass.apply(new Query(node));
      } catch (Exception e) {
         this.errors.add(e);
      }

   }

   @Override
   protected boolean accepts(QueryNode node) {
      return this.isApplicable(node);
   }
}
