package ZenneVia;

/**
 * Rewrites an expression: rewrite() gives what replaces the expression set by setExpression. Every nested
 * expression (subqueries included) goes through rewriteExpression, which hands function calls to
 * rewriteFunctionCall and named expressions to rewriteNamedFunction; by default each rewrites the parts
 * and keeps the node.
 */
public abstract class ExpressionVisitor extends QueryVisitor {
    // the clause the expression is in, for subclasses that rewrite a clause differently; null when unknown
    protected ClauseType clauseType;
    private SqlExpression expression;

    public void setExpression(SqlExpression expression) {
        this.expression = expression;
    }

    public SqlExpression rewrite() throws Exception {
        return rewriteExpression(expression);
    }

    @Override
    protected SqlExpression rewriteNode(SqlExpression e) throws Exception {
        return rewriteExpression(e);
    }

    protected SqlExpression rewriteExpression(SqlExpression e) throws Exception {
        if (e instanceof FunctionCall) {
            return rewriteFunctionCall((FunctionCall) e);
        }
        if (e instanceof NamedFunction) {
            return rewriteNamedFunction((NamedFunction) e);
        }
        return super.rewriteNode(e);
    }

    protected SqlExpression rewriteFunctionCall(FunctionCall call) throws Exception {
        return super.rewriteNode(call);
    }

    protected SqlExpression rewriteNamedFunction(NamedFunction named) throws Exception {
        return super.rewriteNode(named);
    }

    // an item of a select list
    protected SqlExpression rewriteSelectItem(SqlExpression e) throws Exception {
        return rewriteExpression(e);
    }
}
