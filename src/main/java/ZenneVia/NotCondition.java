/*
 * Negates one operand, which a visitor may replace through accept.
 */
package ZenneVia;

/**
 * NOT condition.
 */
public class NotCondition extends Condition {
    private SqlExpression operand;

    public NotCondition(SqlExpression operand) {
        this.operand = operand;
    }

    public SqlExpression getOperand() {
        return operand;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        operand = visitor.rewriteNode(operand);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("NOT ");
        // NOT's own precedence, 3, is passed for the operand, above AND at 2 and OR at 1.
        out.writeOperand(operand, 3);
    }

    @Override
    int precedence() {
        return 3;
    }
}
