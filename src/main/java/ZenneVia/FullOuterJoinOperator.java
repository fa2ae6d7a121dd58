package ZenneVia;

import java.util.List;

/**
 * Handles FULL OUTER JOIN sources.
 */
public final class FullOuterJoinOperator extends AliasRewriteBase {
    /** Binds the rewrite to the FULL OUTER JOIN mode. */
    public FullOuterJoinOperator(QueryContext queryContext, List<Exception> errors) {
        super(AliasMode.FullOuterJoin, queryContext, errors);
    }

    /** Runs the FullJoinRewriter on the node. */
    @Override
    public void visit(QueryNode node, RewriteContext rewriteContext) {
        // Each visit creates a new rewriter that shares this operator's error list, so rewrite
        // errors are collected there.
        new FullJoinRewriter(null, this.errors).rewrite(node, this.context, rewriteContext);
    }

    /** Delegates the match check to the base class. */
    @Override
    protected boolean accepts(QueryNode node) {
        return this.isApplicable(node);
    }
}
