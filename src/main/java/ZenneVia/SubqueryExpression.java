package ZenneVia;

/**
 * A subquery in an expression: a scalar value, or the rows of IN (SELECT ...) and of a quantified
 * comparison (x > ALL (SELECT ...)).
 */
public class SubqueryExpression extends SqlExpression {
    // a single value
    public static final String SCALAR = "SCALAR";
    // a list of values
    public static final String LIST = "LIST";

    private final String kind;
    private SubqueryValue operand;

    public SubqueryExpression(String kind, String alias, SubqueryValue operand) {
        this.kind = kind;
        this.alias = alias;
        this.operand = operand;
    }

    public String getKind() {
        return kind;
    }

    public SubqueryValue getOperand() {
        return operand;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        operand.accept(visitor);
    }

    @Override
    public void toSql(SqlWriter out) {
        operand.toSql(out);
    }
}
