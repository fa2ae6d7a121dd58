/*
 * Parses a MySQL USE statement into the database name that follows the USE keyword, and writes it
 * back out as USE plus that name.
 */
package ZenneVia;

/**
 * MySQL USE database.
 */
final class UseStatement extends QueryNode {
    private String database;

    /**
     * Only clone calls this constructor, and clone then copies the name in.
     */
    private UseStatement(SqlDialect dialect) {
        super(dialect);
    }

    public UseStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        tokens.expect("USE");
        database = QueryParser.parseName(tokens);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("USE ").appendName(database);
    }

    @Override
    public Object clone() {
        UseStatement copy = new UseStatement(getDialect());
        copy.database = database;
        return copy;
    }
}
