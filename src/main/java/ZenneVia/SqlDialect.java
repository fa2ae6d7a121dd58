package ZenneVia;

/**
 * The SQL the driver parses and writes. A dialect adds its own statements and expressions through
 * parseStatement / parseCustomExpression, and its own SQL text through toSql.
 */
public class SqlDialect {

    // parses one statement, optionally ended by ';'
    public QueryNode parse(String sql) throws Exception {
        SqlTokenizer tokens = new SqlTokenizer(sql);
        QueryNode node = parseNext(tokens);
        tokens.consumeIf(";");
        if (!tokens.isAtEnd()) {
            throw tokens.error("unexpected " + tokens.current());
        }
        return node;
    }

    // the statement at the cursor: the dialect's own, else standard SQL
    QueryNode parseNext(SqlTokenizer tokens) throws Exception {
        QueryNode node = parseStatement(tokens);
        return node != null ? node : QueryParser.parse(tokens, this);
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
