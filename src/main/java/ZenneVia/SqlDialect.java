package ZenneVia;

/**
 * The SQL the driver parses and writes. A dialect adds its own statements and expressions through
 * parseStatement / parseCustomExpression, and its own SQL text through toSql.
 */
public class SqlDialect {

    // parses one statement, optionally ended by ';'
    public QueryNode parse(String sql) throws Exception {
        SqlTokenizer tokens = new SqlTokenizer(sql);
        QueryNode node = parseStatement(tokens);
        if (node == null) {
            node = QueryParser.parse(tokens, this);
        }
        tokens.consumeIf(";");
        if (!tokens.isAtEnd()) {
            throw tokens.error("unexpected " + tokens.current());
        }
        return node;
    }

    // the dialect's own statement at the cursor, or null to parse standard SQL
    public QueryNode parseStatement(SqlTokenizer tokens) throws Exception {
        return null;
    }

    // the dialect's own expression at the cursor, or null (leaving the cursor) to parse standard SQL
    public SqlExpression parseCustomExpression(SqlTokenizer tokens) throws Exception {
        return null;
    }

    // the SQL text of the statement
    public String toSql(QueryNode query) throws Exception {
        SqlWriter out = SqlWriter.create();
        out.write(query);
        return out.getText();
    }
}
