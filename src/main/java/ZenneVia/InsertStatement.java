package ZenneVia;

/**
 * INSERT INTO table [(columns)] VALUES (values), or INSERT INTO table (columns) SELECT ... (e.g. from a
 * #TEMP table). With VALUES each item is a ColumnRef named after its column whose expression is the value.
 */
public class InsertStatement extends DmlStatement {
    private ArgList<SqlExpression> items = new ArgList<SqlExpression>();
    private QueryBlock query;

    public InsertStatement(SqlDialect dialect) {
        super(dialect);
    }

    // parses INSERT (or UPSERT) from its first keyword
    public InsertStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        DialectContext context = new DialectContext(dialect);
        tokens.next();
        tokens.consumeIf("INTO");
        setTable(QueryParser.parseTableName(tokens));
        boolean hasColumns = tokens.current().type == TokenType.Open && !tokens.lookAhead(1).is("SELECT");
        ArgList<SqlExpression> columns = hasColumns ? parseColumnList(tokens) : new ArgList<SqlExpression>();
        if (tokens.consumeIf("VALUES")) {
            tokens.expect("(");
            ArgList<SqlExpression> values = ExpressionParser.parseList(tokens, context);
            tokens.expect(")");
            if (hasColumns && values.size() != columns.size()) {
                throw tokens.error("the number of values (" + values.size()
                        + ") does not match the number of columns (" + columns.size() + ")");
            }
            for (int i = 0; i < values.size(); i++) {
                items.add(new ColumnRef(hasColumns ? columns.get(i).getName() : null, values.get(i)));
            }
        } else {
            query = QueryParser.parseQuery(tokens, context);
            items = columns;
        }
    }

    // the column items
    public ArgList<SqlExpression> getItems() {
        return items;
    }

    public void setItems(ArgList<SqlExpression> items) {
        this.items = items;
    }

    // the query the rows come from, or null with VALUES
    public QueryBlock getQuery() {
        return query;
    }

    public void setQuery(QueryBlock query) {
        this.query = query;
    }

    @Override
    public QueryBlock getBody() {
        return query;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        acceptItems(visitor, items);
        if (query != null) {
            visitor.visitNode(query);
        }
        super.accept(visitor);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append(this instanceof UpsertStatement ? "UPSERT INTO " : "INSERT INTO ");
        getTable().toSql(out);
        boolean named = !items.isEmpty() && items.get(0).getName() != null;
        if (named) {
            out.append(" ");
            writeColumnList(out, items);
        }
        if (query != null) {
            out.append(" ");
            query.toSql(out);
            return;
        }
        out.append(" VALUES (");
        for (int i = 0; i < items.size(); i++) {
            out.append(i > 0 ? ", " : "");
            out.writeExpression(items.get(i).getExpression());
        }
        out.append(")");
    }

    @Override
    public Object clone() {
        InsertStatement copy = new InsertStatement(getDialect());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(QueryNode node) {
        super.copyFrom(node);
        items = new ArgList<SqlExpression>(((InsertStatement) node).items);
        query = ((InsertStatement) node).query;
    }
}
