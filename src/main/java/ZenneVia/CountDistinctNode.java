/*
 * Rewrite pass for the Count_Distinct alias mode. For each accepted node it builds a new
 * CountDistinctRewriter that shares this pass's error list, and applies it to the node.
 */
package ZenneVia;

import java.util.List;

final class CountDistinctNode extends AliasRewriteBase {

    public CountDistinctNode(QueryContext context, List<Exception> errors) {
        super(AliasMode.Count_Distinct, context, errors);
    }

    /* (non-Javadoc)
     * @see ZenneVia.AliasRewriteBase#visit(ZenneVia.QueryNode, ZenneVia.RewriteContext)
     */
    @Override
    public void visit(QueryNode node, RewriteContext rc) {
        CountDistinctRewriter r = new CountDistinctRewriter(null, this.errors);
        // The cast means visit must only receive QueryBlock nodes; any other node type throws
        // ClassCastException here.
        r.rewrite((QueryBlock)node, this.context, rc);
    }

    @Override
    protected boolean accepts(QueryNode node) {
        return this.isApplicable(node);
    }
}
