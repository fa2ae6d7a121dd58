/*
 * Wraps an expression under an alias, exposing the alias as its name while writing and ranking
 * exactly as the inner expression does.
 */
package ZenneVia;

/**
 * An expression with an alias in the select list: expr AS alias.
 */
public class NamedFunction extends SqlExpression {
    private SqlExpression expression;

    public NamedFunction(String alias, SqlExpression expression) {
        this.alias = alias;
        this.expression = expression;
    }

    @Override
    public String getName() {
        return alias;
    }

    @Override
    public SqlExpression getExpression() {
        return expression;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        // The visitor's result replaces the wrapped expression.
        expression = visitor.rewriteNode(expression);
    }

    @Override
    public void toSql(SqlWriter out) {
        // Only the expression is written; the alias is not appended here.
        expression.toSql(out);
    }

    @Override
    int precedence() {
        return expression.precedence();
    }
}
