package ZenneVia;

/**
 * MySQL DESCRIBE | DESC | EXPLAIN: the columns of a table, DESCRIBE table [column | 'pattern'], or the plan
 * of a statement, EXPLAIN SELECT | INSERT | UPDATE | DELETE ....
 */
final class DescribeStatement extends QueryNode {
    // the table described, or null when a statement is explained
    private TableContext table;
    // the column name or pattern given after the table, or null
    private String column;
    private boolean pattern = false;
    // the statement explained
    private QueryNode statement;

    private DescribeStatement(SqlDialect dialect) {
        super(dialect);
    }

    public DescribeStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        tokens.next();
        Token t = tokens.current();
        if (t.is("SELECT") || t.is("(") || t.is("INSERT") || t.is("UPDATE") || t.is("DELETE") || t.is("UPSERT")) {
            statement = dialect.parseNext(tokens);
            return;
        }
        table = QueryParser.parseTableName(tokens);
        if (tokens.current().type == TokenType.Str) {
            pattern = true;
            column = tokens.next().text;
        } else if (tokens.current().isName()) {
            column = QueryParser.parseName(tokens);
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        if (statement != null) {
            out.append("EXPLAIN ");
            statement.toSql(out);
            return;
        }
        out.append("DESCRIBE ");
        table.toSql(out);
        if (pattern) {
            out.append(" ").append(SqlWriter.quoteString(column));
        } else if (column != null) {
            out.append(" ").appendName(column);
        }
    }

    @Override
    public Object clone() {
        DescribeStatement copy = new DescribeStatement(getDialect());
        copy.table = table;
        copy.column = column;
        copy.pattern = pattern;
        copy.statement = statement != null ? (QueryNode) statement.clone() : null;
        return copy;
    }
}
