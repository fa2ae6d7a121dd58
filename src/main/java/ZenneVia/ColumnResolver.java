package ZenneVia;

import java.util.List;

/**
 * Finds the table each column of a SELECT belongs to. With qualify, a SELECT that reads several tables
 * gets the table written on its columns that have none, where the columns of the tables tell which one
 * it is (a column of no table, or of several, is left as it is). Nested queries are not walked: the
 * rewriter that runs this one on each query does that.
 */
public class ColumnResolver extends QueryRewriter {
    private final boolean qualify;

    public ColumnResolver(QueryRewriter parent, List<Exception> errors, boolean qualify) {
        super(parent, errors);
        this.qualify = qualify;
    }

    @Override
    public void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception {
        if (node instanceof SetOperationNode) {
            visit(((SetOperationNode) node).getLeft(), context, rewriteContext);
            visit(((SetOperationNode) node).getRight(), context, rewriteContext);
        } else if (node instanceof SelectNode && qualify) {
            final SelectNode select = (SelectNode) node;
            final ArgList<TableContext> tables = TableResolution.leaves(select.getTables());
            final TableResolution resolution = new TableResolution(context, null);
            if (tables.size() > 1) {
                new QueryVisitor() {
                    @Override
                    protected boolean visitNode(QueryNode nested) throws Exception {
                        if (nested == select) {
                            super.visitNode(nested);
                        }
                        return false;
                    }

                    @Override
                    protected SqlExpression rewriteNode(SqlExpression e) throws Exception {
                        if (e instanceof ColumnRef && e.getTable() == null && e.getExpression() == null) {
                            TableContext t = resolution.findTable(tables, (ColumnRef) e);
                            if (t != null && t.getAlias() != null) {
                                ((ColumnRef) e).setTable(TableContext.named(t.getAlias()).build());
                            }
                        }
                        return super.rewriteNode(e);
                    }
                }.visitNode(select);
            }
        }
        if (parent != null) {
            parent.visit(node, context, rewriteContext);
        }
    }
}
