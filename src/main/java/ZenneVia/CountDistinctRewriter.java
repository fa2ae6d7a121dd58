package ZenneVia;

import java.util.List;

class CountDistinctRewriter extends JoinDescriptor {
    public CountDistinctRewriter(JoinDescriptor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void rewrite(QueryNode node, QueryContext context, RewriteContext options) throws Exception {
        if (!(node instanceof QueryBlock)) {
            return;
        }
        if (node instanceof QueryUnion) {
            rewrite(((QueryUnion) node).getLeft(), context, options);
            rewrite(((QueryUnion) node).getRight(), context, options);
            return;
        }
        QuerySelect selectNode = (QuerySelect) node;
        new RewritingVisitor(this, this.errors, context, options).visitSafely(selectNode);
        if (ListHelper.hasItems(selectNode.getColumns())) {
            for (int i = 0; i < selectNode.getColumns().size(); i++) {
                Expression expr = (Expression) selectNode.getColumns().get(i);
                if ((expr instanceof FunctionCall) && StringUtils.equalsIgnoreCase("COUNT", expr.getName())) {
                    FunctionCall countCall = (FunctionCall) expr;
                    SqlExpression arg2 = (SqlExpression) countCall.getArguments().get(0);
                    if ((arg2 instanceof FunctionCall) && StringUtils.equalsIgnoreCase("DISTINCT", ((FunctionCall) arg2).getName())) {
                        FunctionCall distinctCall = (FunctionCall) arg2;
                        FunctionCall countDistinct = new FunctionCall("COUNT_DISTINCT", countCall.getQualifier(), distinctCall.getArguments());
                        selectNode.getColumns().set(i, countDistinct);
                    }
                }
            }
        }
    }
}
