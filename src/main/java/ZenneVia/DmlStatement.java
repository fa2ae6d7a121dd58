package ZenneVia;

/**
 * A statement that changes the rows of a table: INSERT, UPSERT, UPDATE, DELETE. INSERT and UPDATE hold
 * column items, and the query their rows come from when they read them from a SELECT.
 */
public abstract class DmlStatement extends QueryNode {
    private TableContext table;
    private Condition where;
    protected ArgList<SqlExpression> items = new ArgList<SqlExpression>();
    protected QueryBlock query;

    protected DmlStatement(SqlDialect dialect) {
        super(dialect);
    }

    @Override
    public TableContext getTable() {
        return table;
    }

    public void setTable(TableContext table) {
        this.table = table;
    }

    @Override
    public Condition getWhere() {
        return where;
    }

    public void setWhere(Condition where) {
        this.where = where;
    }

    // the column items
    public ArgList<SqlExpression> getItems() {
        return items;
    }

    // the query the rows come from, or null with VALUES / SET
    public QueryBlock getQuery() {
        return query;
    }

    @Override
    public QueryBlock getBody() {
        return query;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        visitor.rewriteAll(items);
        if (query != null) {
            visitor.visitNode(query);
        }
        if (where != null) {
            where = (Condition) visitor.rewriteNode(where);
        }
    }

    @Override
    protected void copyFrom(QueryNode node) {
        super.copyFrom(node);
        table = ((DmlStatement) node).table;
        where = ((DmlStatement) node).where;
        items = new ArgList<SqlExpression>(((DmlStatement) node).items);
        query = ((DmlStatement) node).query;
    }

    // writes " WHERE condition" when there is one
    protected void writeWhere(SqlWriter out) {
        if (where != null) {
            out.append(" WHERE ");
            out.writeExpression(where);
        }
    }

    // parses the column list "(a, b, ...)" as column items
    static ArgList<SqlExpression> parseColumnList(SqlTokenizer tokens) throws Exception {
        ArgList<SqlExpression> items = new ArgList<SqlExpression>();
        for (String name : QueryParser.parseNameList(tokens)) {
            items.add(new ColumnRef(name));
        }
        return items;
    }

    // writes the names of the column items: "(a, b)"
    static void writeColumnList(SqlWriter out, ArgList<SqlExpression> items) {
        out.append("(");
        for (int i = 0; i < items.size(); i++) {
            out.append(i > 0 ? ", " : "").appendName(items.get(i).getName());
        }
        out.append(")");
    }
}
