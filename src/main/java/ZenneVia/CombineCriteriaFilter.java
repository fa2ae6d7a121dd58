/*
 * Rewrite pass in CombineCriteria alias mode. It accepts the nodes the base class finds applicable
 * and hands each visited node, with this filter's query context, to a new CriteriaCombiner.
 */
package ZenneVia;

import java.util.List;

final class CombineCriteriaFilter extends AliasRewriteBase {

  public CombineCriteriaFilter(QueryContext context, List<Exception> exceptions) {
    super( AliasMode.CombineCriteria, context, exceptions);
  }

  @Override
  public void visit(QueryNode node, RewriteContext context) {
    new CriteriaCombiner( null, errors ).rewrite( node, this.context, context );
  }
  
  @Override
  protected boolean accepts( QueryNode node ) {
    return isApplicable( node );
  }
}
