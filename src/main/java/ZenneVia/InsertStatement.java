/*
 * Parses an INSERT or UPSERT into its target table and either named or unnamed value items, or a
 * column list plus a source query, and writes the statement back as SQL. toSql chooses the UPSERT
 * keyword from the runtime class, so an UpsertStatement uses the same parsing and output.
 */
package ZenneVia;

/**
 * INSERT INTO table [(columns)] VALUES (values), or INSERT INTO table (columns) SELECT ... (e.g. from a
 * #TEMP table). With VALUES each item is a ColumnRef named after its column whose expression is the value.
 */
public class InsertStatement extends DmlStatement {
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
        // A parenthesis followed by SELECT opens the source query and is not a column list, as in
        // INSERT INTO t (SELECT ...).
        boolean hasColumns = tokens.current().type == TokenType.Open && !tokens.lookAhead(1).is("SELECT");
        ArgList<SqlExpression> columns = hasColumns ? parseColumnList(tokens) : new ArgList<SqlExpression>();
        if (tokens.consumeIf("VALUES")) {
            tokens.expect("(");
            ArgList<SqlExpression> values = ExpressionParser.parseList(tokens, context);
            tokens.expect(")");
            // Without a column list, any number of values is taken. With one, (a, b) VALUES (1)
            // fails here with 1 value against 2 columns.
            if (hasColumns && values.size() != columns.size()) {
                throw tokens.error("the number of values (" + values.size()
                        + ") does not match the number of columns (" + columns.size() + ")");
            }
            for (int i = 0; i < values.size(); i++) {
                // Without a column list each item gets a null name, which toSql later reads as
                // "write no column list".
                items.add(new ColumnRef(hasColumns ? columns.get(i).getName() : null, values.get(i)));
            }
        } else {
            query = QueryParser.parseQuery(tokens, context);
            // Here the items hold only the parsed columns, and the rows come from the query.
            items = columns;
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append(this instanceof UpsertStatement ? "UPSERT INTO " : "INSERT INTO ");
        getTable().toSql(out);
        // Only the first item is checked, because items parsed from VALUES are either all named or
        // all unnamed.
        boolean named = !items.isEmpty() && items.get(0).getName() != null;
        if (named) {
            out.append(" ");
            writeColumnList(out, items);
        }
        if (query != null) {
            out.append(" ");
            query.toSql(out);
            // With a source query, no VALUES clause is written.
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
}
