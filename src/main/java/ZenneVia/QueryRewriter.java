package ZenneVia;

import java.util.List;

/**
 * A rewriter of query nodes. visit rewrites a node in place and may throw; rewrite runs it and adds what
 * it throws to the error list. A rewriter usually walks the queries nested in its node through a
 * RewritingVisitor, which hands each of them back to visit. parent is a rewriter that runs after this one
 * on the same node, for those that chain one.
 */
public abstract class QueryRewriter {
    protected final QueryRewriter parent;
    protected final List<Exception> errors;

    protected QueryRewriter(QueryRewriter parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    // rewrites the node in place
    public abstract void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception;

    // rewrites the node in place; an error goes to the error list
    public void rewrite(QueryNode node, QueryContext context, RewriteContext rewriteContext) {
        try {
            visit(node, context, rewriteContext);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    // the SELECT to rewrite: each side of a UNION goes back to visit, and the queries nested in a SELECT go
    // through a RewritingVisitor first; null when the node holds no SELECT of its own
    protected SelectNode selectOf(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception {
        if (node instanceof SetOperationNode) {
            visit(((SetOperationNode) node).getLeft(), context, rewriteContext);
            visit(((SetOperationNode) node).getRight(), context, rewriteContext);
            return null;
        }
        if (!(node instanceof SelectNode)) {
            return null;
        }
        new RewritingVisitor(this, errors, context, rewriteContext).visitSafely(node);
        return (SelectNode) node;
    }
}
