/*
 * Keeps an arithmetic or concatenation operation as a tree node that visitors rewrite in place and
 * that writes itself back as SQL; its operator cannot change after construction.
 */
package ZenneVia;

/**
 * An arithmetic or string operation: left op right.
 */
public class BinaryExpression extends SqlExpression {
    private Operator operator;
    private SqlExpression left;
    private SqlExpression right;

    public BinaryExpression(Operator operator, SqlExpression left, SqlExpression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    // the operator symbol: + - || * / %
    public String getOperator() {
        return operator.getSymbol();
    }

    public SqlExpression getLeft() {
        return left;
    }

    public SqlExpression getRight() {
        return right;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        // Left is rewritten before right, and each field takes the node the visitor returns.
        left = visitor.rewriteNode(left);
        right = visitor.rewriteNode(right);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.writeOperand(left, operator.precedence());
        out.append(" ").append(operator.getSymbol()).append(" ");
        // One level above the operator's precedence here, against the plain precedence used for
        // the left operand.
        out.writeOperand(right, operator.precedence() + 1);
    }

    @Override
    int precedence() {
        return operator.precedence();
    }
}
