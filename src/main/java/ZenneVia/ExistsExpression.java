/*
 * Holds a subquery as an EXISTS condition, passes it to visitors, and writes it back as EXISTS
 * (subquery).
 */
package ZenneVia;

/**
 * EXISTS (SELECT ...).
 */
public class ExistsExpression extends Condition {
    private QueryBlock subquery;

    public ExistsExpression(QueryBlock subquery) {
        this.subquery = subquery;
    }

    @Override
    public QueryBlock getSubquery() {
        return subquery;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        visitor.visitNode(subquery);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("EXISTS (");
        subquery.toSql(out);
        out.append(")");
    }
}
