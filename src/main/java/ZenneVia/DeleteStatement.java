package ZenneVia;

/**
 * DELETE FROM table [WHERE ...]; e.g. WHERE EXISTS SELECT Id FROM table#TEMP deletes the rows listed in a
 * #TEMP table.
 */
public class DeleteStatement extends DmlStatement {

    public DeleteStatement(SqlDialect dialect) {
        super(dialect);
    }

    // parses DELETE; stops before anything after the WHERE condition (e.g. MySQL's LIMIT)
    public DeleteStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        tokens.expect("DELETE");
        tokens.consumeIf("FROM");
        setTable(QueryParser.parseTableName(tokens));
        if (tokens.consumeIf("WHERE")) {
            setWhere(ExpressionParser.parseCondition(tokens, new DialectContext(dialect)));
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("DELETE FROM ");
        getTable().toSql(out);
        writeWhere(out);
    }

    @Override
    public Object clone() {
        DeleteStatement copy = new DeleteStatement(getDialect());
        copy.copyFrom(this);
        return copy;
    }
}
