/*
 * Holds one ORDER BY entry: QueryParser.parseOrderAndLimit builds it, QueryBlock.accept rewrites
 * its expression through a visitor, and QueryBlock.writeOrderAndLimit writes it back as SQL.
 */
package ZenneVia;

/**
 * One item of ORDER BY: an expression and its direction.
 */
public class OrderByItem {
    private SqlExpression expression;
    private boolean descending;

    public OrderByItem(SqlExpression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public SqlExpression getExpression() {
        return expression;
    }

    public void setExpression(SqlExpression expression) {
        this.expression = expression;
    }

    public boolean isDescending() {
        return descending;
    }

    public void toSql(SqlWriter out) {
        out.writeExpression(expression);
        // Ascending is the default, so ASC is never written; an item parsed with ASC comes back
        // without it.
        if (descending) {
            out.append(" DESC");
        }
    }
}
