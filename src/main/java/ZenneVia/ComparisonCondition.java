package ZenneVia;

/**
 * A comparison: left op right. IN takes an ArrayExpression or a subquery on the right, BETWEEN an
 * ArrayExpression of its two bounds; IS [NOT] NULL has no right side.
 */
public class ComparisonCondition extends Condition {
    private SqlExpression left;
    private ComparisonOperator operator;
    // ANY, ALL or SOME before a subquery, else null
    private String quantifier;
    private SqlExpression right;
    // the ESCAPE character of LIKE, else null
    private SqlExpression escape;

    public ComparisonCondition(SqlExpression left, ComparisonOperator operator, String quantifier,
            SqlExpression right, SqlExpression escape) {
        this.left = left;
        this.operator = operator;
        this.quantifier = quantifier;
        this.right = right;
        this.escape = escape;
    }

    public SqlExpression getLeft() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    // the operator as written in SQL, e.g. "=", "NOT IN", "IS NULL"
    public String getOperatorName() {
        return operator.getSql();
    }

    public String getQuantifier() {
        return quantifier;
    }

    public SqlExpression getRight() {
        return right;
    }

    public SqlExpression getEscape() {
        return escape;
    }

    @Override
    public QueryBlock getSubquery() {
        return right instanceof SubqueryExpression ? ((SubqueryExpression) right).getOperand().getQuery() : null;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        left = visitor.rewriteNode(left);
        if (right != null) {
            right = visitor.rewriteNode(right);
        }
        if (escape != null) {
            escape = visitor.rewriteNode(escape);
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        out.writeOperand(left, 5);
        out.append(" ").append(operator.getSql());
        if (right == null) {
            return;
        }
        out.append(" ");
        if (quantifier != null) {
            out.append(quantifier).append(" ");
        }
        boolean between = operator == ComparisonOperator.BETWEEN || operator == ComparisonOperator.NOT_BETWEEN;
        boolean in = operator == ComparisonOperator.IN || operator == ComparisonOperator.NOT_IN;
        if (between && right instanceof ArrayExpression && ((ArrayExpression) right).getItems().length == 2) {
            out.writeOperand(((ArrayExpression) right).getItems()[0], 5);
            out.append(" AND ");
            out.writeOperand(((ArrayExpression) right).getItems()[1], 5);
        } else if (in && !(right instanceof ArrayExpression) && !(right instanceof SubqueryExpression)) {
            out.append("(");
            out.writeExpression(right);
            out.append(")");
        } else {
            out.writeOperand(right, 5);
        }
        if (escape != null) {
            out.append(" ESCAPE ");
            out.writeOperand(escape, 5);
        }
    }

    @Override
    int precedence() {
        return 4;
    }
}
