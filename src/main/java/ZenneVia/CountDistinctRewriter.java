/*
 * Rewrites COUNT(DISTINCT(...)) select items into a single COUNT_DISTINCT call. A set operation is
 * split into its left and right branches, and each goes back through rewrite. A plain select is
 * first walked by RewritingVisitor, and then its top-level select items are replaced in place.
 */
package ZenneVia;

import java.util.List;

class CountDistinctRewriter extends QueryRewriter {
    public CountDistinctRewriter(QueryRewriter parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(QueryNode node, QueryContext context, RewriteContext options) throws Exception {
        // Nodes that are not query blocks are left untouched.
        if (!(node instanceof QueryBlock)) {
            return;
        }
        if (node instanceof SetOperationNode) {
            rewrite(((SetOperationNode) node).getLeft(), context, options);
            rewrite(((SetOperationNode) node).getRight(), context, options);
            return;
        }
        // Any QueryBlock that is not a set operation is cast to SelectNode; any other kind would
        // throw ClassCastException here.
        SelectNode selectNode = (SelectNode) node;
        // Nested parts are visited before the top-level select items are rewritten.
        new RewritingVisitor(this, this.errors, context, options).visitSafely(selectNode);
        if (ListHelper.hasItems(selectNode.getSelectItems())) {
            for (int i = 0; i < selectNode.getSelectItems().size(); i++) {
                SqlExpression expr = selectNode.getSelectItems().get(i);
                if ((expr instanceof FunctionCall) && StringUtils.equalsIgnoreCase("COUNT", expr.getName())
                        && ListHelper.hasItems(((FunctionCall) expr).getArguments())) {
                    FunctionCall countCall = (FunctionCall) expr;
                    // Only the first argument is inspected. For example, COUNT(DISTINCT(a, b)) AS
                    // n becomes COUNT_DISTINCT(a, b) AS n, keeping the alias of the COUNT call.
                    SqlExpression argument = countCall.getArguments().get(0);
                    if ((argument instanceof FunctionCall) && StringUtils.equalsIgnoreCase("DISTINCT", ((FunctionCall) argument).getName())) {
                        FunctionCall distinctCall = (FunctionCall) argument;
                        FunctionCall countDistinct = new FunctionCall("COUNT_DISTINCT", countCall.getAlias(), distinctCall.getArguments());
                        // set replaces the item at the same index, so the list size and the loop
                        // index stay valid.
                        selectNode.getSelectItems().set(i, countDistinct);
                    }
                }
            }
        }
    }
}
