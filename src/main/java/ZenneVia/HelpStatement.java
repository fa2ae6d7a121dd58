package ZenneVia;

final class HelpStatement extends QueryNode {
    public HelpStatement(SqlTokenizer tokens, SqlDialect context) throws Exception {
        super(context);
        // consume the remaining tokens
        while (!tokens.isAtEnd()) {
            tokens.next();
        }
    }

    private HelpStatement() {
        super(null);
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        HelpStatement n = new HelpStatement();
        n.copyFrom(this);
        return n;
    }

    @Override
    protected void copyFrom(QueryNode other) {
        super.copyFrom(other);
    }
}
