package ZenneVia;

/**
 * UPDATE table SET a = 1, ... [WHERE ...], or UPDATE table (columns) SELECT ... (e.g. from a #TEMP table).
 * With SET each item is a ColumnRef named after its column whose expression is the new value.
 */
public class UpdateStatement extends DmlStatement {
    public UpdateStatement(SqlDialect dialect) {
        super(dialect);
    }

    // parses UPDATE; stops before anything after the WHERE condition (e.g. MySQL's LIMIT)
    public UpdateStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        DialectContext context = new DialectContext(dialect);
        tokens.expect("UPDATE");
        setTable(QueryParser.parseTableName(tokens));
        if (tokens.current().type == TokenType.Open) {
            items = parseColumnList(tokens);
            query = QueryParser.parseQuery(tokens, context);
            return;
        }
        tokens.expect("SET");
        do {
            String name = QueryParser.parseName(tokens);
            tokens.expect("=");
            items.add(new ColumnRef(name, ExpressionParser.parse(tokens, context)));
        } while (tokens.consumeIf(","));
        if (tokens.consumeIf("WHERE")) {
            setWhere(ExpressionParser.parseCondition(tokens, context));
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("UPDATE ");
        getTable().toSql(out);
        if (query != null) {
            out.append(" ");
            writeColumnList(out, items);
            out.append(" ");
            query.toSql(out);
            return;
        }
        out.append(" SET ");
        for (int i = 0; i < items.size(); i++) {
            out.append(i > 0 ? ", " : "").appendName(items.get(i).getName()).append(" = ");
            out.writeExpression(items.get(i).getExpression());
        }
        writeWhere(out);
    }

    @Override
    public Object clone() {
        UpdateStatement copy = new UpdateStatement(getDialect());
        copy.copyFrom(this);
        return copy;
    }
}
