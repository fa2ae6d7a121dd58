/*
 * Keeps an AND or OR of two conditions as a tree node whose operands visitors may replace and
 * which writes itself back as SQL.
 */
package ZenneVia;

/**
 * Two conditions joined by AND or OR.
 */
public class BinaryCondition extends Condition {
    private SqlExpression left;
    private LogicalOperator operator;
    private SqlExpression right;

    public BinaryCondition(SqlExpression left, LogicalOperator operator, SqlExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SqlExpression getLeft() {
        return left;
    }

    public void setLeft(SqlExpression left) {
        this.left = left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public SqlExpression getRight() {
        return right;
    }

    public void setRight(SqlExpression right) {
        this.right = right;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        // Stores whatever the visitor returns for each side, left first; the operator itself is
        // never visited and has no setter.
        left = visitor.rewriteNode(left);
        right = visitor.rewriteNode(right);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.writeOperand(left, operator.precedence());
        out.append(" ").append(operator.getSql()).append(" ");
        // The right side gets one level above the operator's precedence while the left side gets
        // the precedence itself, so writeOperand treats the two sides differently.
        out.writeOperand(right, operator.precedence() + 1);
    }

    @Override
    int precedence() {
        return operator.precedence();
    }
}
