package ZenneVia;

import java.util.List;

final class CombineCriteriaFilter extends AliasRewriteBase {

  public CombineCriteriaFilter(QueryContext context, List<Exception> exceptions) {
    super( AliasMode.CombineCriteria, context, exceptions);
  }

  @Override
  public void rewrite(QueryNode node, RewriteContext context) {
    new CriteriaCombiner( null, queryContext, node ).apply( node, exceptions, context );
  }
  
  @Override
  protected boolean canRewrite( QueryNode node ) {
    return isCombinable( node );
  }
}
