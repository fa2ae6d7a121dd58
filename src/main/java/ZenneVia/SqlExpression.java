package ZenneVia;

/**
 * An expression of a statement: a column, a literal, a function call, an operator, a condition.
 */
public abstract class SqlExpression {
    // precedence of expressions that never need parentheses
    static final int ATOM = 9;

    protected String alias;

    // the name of a column, a function or a parameter; null when the expression has none
    public String getName() {
        return null;
    }

    // the alias of a select item
    public String getAlias() {
        return alias;
    }

    public boolean hasAlias() {
        return getAlias() != null && getAlias().length() > 0;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    // the table a column or t.* refers to
    public TableContext getTable() {
        return null;
    }

    // the expression a named expression stands for
    public SqlExpression getExpression() {
        return null;
    }

    // the value of a literal (or of a column set to a literal), null otherwise
    public TypedValue getValue() {
        return null;
    }

    // replaces the nested expressions by what the visitor makes of them
    public void accept(QueryVisitor visitor) throws Exception {
    }

    public abstract void toSql(SqlWriter out);

    // binding strength when written: OR 1, AND 2, NOT 3, comparison 4, + - 5, * / 6
    int precedence() {
        return ATOM;
    }

    @Override
    public String toString() {
        SqlWriter out = SqlWriter.create();
        toSql(out);
        return out.getText();
    }
}
