/*
 * Rewrite pass for the PropagateJoinCriteria alias mode. Each accepted node is handed to a new
 * JoinConditionPropagator that shares this pass's error list.
 */
package ZenneVia;

import java.util.List;

final class PropagateJoinNode extends AliasRewriteBase {

    public PropagateJoinNode(QueryContext context, List<Exception> errors) {
        super(AliasMode.PropagateJoinCriteria, context, errors);
    }

    @Override
    public void visit(QueryNode node, RewriteContext rc) {
        JoinConditionPropagator r = new JoinConditionPropagator(null, this.errors);
        r.rewrite((QueryBlock)node, this.context, rc);
    }

    @Override
    protected boolean accepts(QueryNode node) {
        // Beyond the base applicability check, the node must itself report that it is
        // propagatable.
        return this.isApplicable(node) && node.isPropagatable();
    }
}
