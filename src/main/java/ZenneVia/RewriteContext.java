package ZenneVia;

/**
 * Where a rewrite is in a statement: the query node being rewritten and the context of the query around it.
 */
public final class RewriteContext {

    private RewriteContext(RewriteContext parent, QueryNode node) {
    }

    // the context of a statement
    public static RewriteContext create(QueryNode statement) {
        return new RewriteContext(null, statement);
    }

    // the context of a query nested in the node of the given context (a subquery or a derived table)
    public static RewriteContext descend(RewriteContext outer, QueryNode node) {
        return new RewriteContext(outer, node);
    }
}
