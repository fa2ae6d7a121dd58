package ZenneVia;

final class TreeNodeCopy extends QueryNode {
    public TreeNodeCopy(TokenReader tokens, ParseContext context) throws Exception {
        super(context);
        // consume the remaining tokens
        while (!tokens.isAtEnd()) {
            tokens.skip();
        }
    }

    private TreeNodeCopy() {
        super(null);
    }

    @Override
    public void visit(NodeVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        TreeNodeCopy n = new TreeNodeCopy();
        n.copyFrom(this);
        return n;
    }

    @Override
    protected void copyFrom(QueryNode other) {
        super.copyFrom(other);
    }
}
