/*
 * Rewrites query blocks that have no source table so that they read from a "#DUMMY" table. A set
 * operation is walked into on its left side and then its right side. Every other query block is
 * first passed through a RewritingVisitor. If the block then still has no table, its joins and
 * GROUP BY are cleared before the dummy table is attached. Nodes that are not query blocks are
 * left unchanged.
 */
package ZenneVia;

import java.util.List;

final class DummyRowVisitor extends QueryRewriter
{

    /**
     * Create the new instance using the specified data.
     *
     * @param parent   - The parent visitor.
     * @param messages - The error collection.
     */
    public DummyRowVisitor(QueryRewriter parent, List<Exception> messages)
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
        if (node instanceof SetOperationNode)
        {
            visit(((SetOperationNode) node).getLeft(), queryContext, rewriteContext);
            visit(((SetOperationNode) node).getRight(), queryContext, rewriteContext);
            return;
        }
        // The nested rewrite runs before the table check, so blocks that already have a table are
        // rewritten too.
        final var rewritingVisitor = new RewritingVisitor(this, this.errors, queryContext, rewriteContext);
        rewritingVisitor.visitSafely(node);
        SelectNode select = (SelectNode) node;
        if (select.getTable() != null)
        {
            return;
        }
        if ((select.getJoins() != null) && (select.getJoins().size() > 0))
        {
            select.setJoins(new ArgList<JoinClause>());
        }
        if ((select.getGroupBy() != null) && (select.getGroupBy().size() > 0))
        {
            select.setGroupBy(new ArgList<SqlExpression>(), false);
        }
        TableContext source = TableContext.named("#DUMMY").build();
        select.setTable(source);
    }

}
