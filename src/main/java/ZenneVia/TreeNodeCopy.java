/*
 * Query node that consumes every remaining token when built and keeps no content of its own.
 * Visiting does nothing, and cloning copies only base state.
 */
package ZenneVia;

final class TreeNodeCopy extends QueryNode {
    public TreeNodeCopy(SqlTokenizer tokens, SqlDialect context) throws Exception {
        super(context);
        // consume the remaining tokens
        while (!tokens.isAtEnd()) {
            tokens.next();
        }
    }

    private TreeNodeCopy() {
        super(null);
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        // Uses the private context-less constructor, then copies the base fields.
        TreeNodeCopy n = new TreeNodeCopy();
        n.copyFrom(this);
        return n;
    }

    @Override
    protected void copyFrom(QueryNode other) {
        super.copyFrom(other);
    }
}
