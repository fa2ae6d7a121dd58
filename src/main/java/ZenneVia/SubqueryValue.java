/*
 * Wraps a query block as an expression: visitors descend into the block, and SQL output encloses
 * its text in parentheses.
 */
package ZenneVia;

/**
 * A query used as a value: (SELECT ...).
 */
public class SubqueryValue extends SqlExpression {
    private QueryBlock query;

    public SubqueryValue(QueryBlock query) {
        this.query = query;
    }

    public QueryBlock getQuery() {
        return query;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        visitor.visitNode(query);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("(");
        query.toSql(out);
        out.append(")");
    }
}
