package ZenneVia;

import java.util.List;

final class DummyRowVisitor extends BaseVisitor
{

    /**
     * Create the new instance using the specified data.
     *
     * @param parent   - The parent visitor.
     * @param messages - The error collection.
     */
    public DummyRowVisitor(BaseVisitor parent, List<Exception> messages)
    {
        super(parent, messages);
    }

    @Override
    public void visit(QueryNode node, QueryContext queryContext, RewriteContext rewriteContext) throws Exception
    {
        if (!(node instanceof QueryBlock))
        {
            return;
        }
        if (node instanceof SetOperation)
        {
            visit(((SetOperation) node).getLeft(), queryContext, rewriteContext);
            visit(((SetOperation) node).getRight(), queryContext, rewriteContext);
            return;
        }
        final var rewritingVisitor = new RewritingVisitor(this, this.errors, queryContext, rewriteContext);
        rewritingVisitor.visitSafely(node);
        SelectNode select = (SelectNode) node;
        if (select.getOrderBy() != null)
        {
            return;
        }
        if ((select.getJoins() != null) && (select.getJoins().size() > 0))
        {
            select.setJoins(new ArgList<Join>());
        }
        if ((select.getGroupBy() != null) && (select.getGroupBy().size() > 0))
        {
            select.setGroupBy(new ArgList<SqlExpression>(), false);
        }
        ITableSource source = TableContext.named("#DUMMY").build();
        select.setSource(source);
    }

}
