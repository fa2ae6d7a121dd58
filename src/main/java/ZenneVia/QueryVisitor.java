package ZenneVia;

import java.util.List;

/**
 * Walks a statement: visitNode visits a statement or nested query, rewriteNode an expression. Both descend
 * into the parts; subclasses act on the nodes on the way.
 */
public abstract class QueryVisitor {

    // visits the node and its parts; returns true when the subclass changed the node
    protected boolean visitNode(QueryNode node) throws Exception {
        if (node != null) {
            node.accept(this);
        }
        return false;
    }

    // visits the expression's parts and returns the expression that replaces it
    protected SqlExpression rewriteNode(SqlExpression expression) throws Exception {
        if (expression != null) {
            expression.accept(this);
        }
        return expression;
    }

    // replaces each expression of the list by what rewriteNode makes of it
    void rewriteAll(List<SqlExpression> expressions) throws Exception {
        for (int i = 0; i < expressions.size(); i++) {
            expressions.set(i, rewriteNode(expressions.get(i)));
        }
    }
}
