package ZenneVia;

/**
 * Where a rewrite is in a statement: the query node being rewritten and the context of the query around it.
 */
public final class RewriteContext {
    private final RewriteContext parent;
    private final QueryNode node;

    private RewriteContext(RewriteContext parent, QueryNode node) {
        this.parent = parent;
        this.node = node;
    }

    // the context of a statement
    public static RewriteContext create(QueryNode statement) {
        return new RewriteContext(null, statement);
    }

    // the context of a query nested in the node of the given context (a subquery or a derived table)
    public static RewriteContext descend(RewriteContext outer, QueryNode node) {
        return new RewriteContext(outer, node);
    }

    // the context of the enclosing query, null for the statement
    public RewriteContext getParent() {
        return parent;
    }

    public QueryNode getNode() {
        return node;
    }
}
