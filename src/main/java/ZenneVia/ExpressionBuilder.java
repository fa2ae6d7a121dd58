package ZenneVia;

/**
 * Builds an expression from a copy of another: the expression a named expression stands for, with the
 * given table on a column that has none and the given alias (null for none).
 */
public class ExpressionBuilder {
    private SqlExpression expression;
    private TableContext table;
    private String alias;

    public ExpressionBuilder expression(SqlExpression expression) {
        this.expression = expression;
        return this;
    }

    public ExpressionBuilder table(TableContext table) {
        this.table = table;
        return this;
    }

    public ExpressionBuilder alias(String alias) {
        this.alias = alias;
        return this;
    }

    public SqlExpression build() {
        SqlExpression e = expression instanceof NamedFunction ? expression.getExpression() : expression;
        if (e instanceof ColumnRef && table != null && e.getTable() == null && e.getExpression() == null) {
            ((ColumnRef) e).setTable(table);
        }
        e.setAlias(alias);
        return e;
    }
}
