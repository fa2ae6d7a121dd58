/*
 * Rewrites a SELECT whose FROM clause is a FULL join into a select over a derived table. That
 * table holds the UNION of the same query run once with LEFT joins and once with RIGHT joins.
 * visit recurses into both sides of set operations and first rewrites nested parts through
 * RewritingVisitor. It then rebuilds the join twice with applyJoin and wraps each copy in the
 * query with cloneWithTable. sortsUnion decides whether ordering, limit and offset go on the union
 * or on each branch.
 */
package ZenneVia;

import java.util.List;

final class FullJoinRewriter extends QueryRewriter
{
    /**
     * Numbers derived-table aliases q0, q1 and so on per rewriter instance, so each rewritten FULL
     * join gets a distinct alias.
     */
    private int aliasCounter;

    public FullJoinRewriter(QueryRewriter parent, List<Exception> errors)
    {
        super(parent, errors);
        this.aliasCounter = 0;
    }

    @Override
    public void visit(QueryNode queryNode, QueryContext context, RewriteContext rewriteContext)
            throws Exception
    {
        TableContext left;
        if ((queryNode instanceof SetOperationNode))
        {
            // Each operand of a set operation is rewritten on its own, and the set node itself is
            // left unchanged.
            rewrite(((SetOperationNode)queryNode).getLeft(), context, rewriteContext);
            rewrite(((SetOperationNode)queryNode).getRight(), context, rewriteContext);
            return;
        }

        SelectNode select = (SelectNode)queryNode;

        // A select with no table has no join to rewrite.
        if (select.getTable() == null) {
            return;
        }

        // Nested parts are rewritten before the join test, so both branches built below already
        // carry those rewrites.
        new RewritingVisitor(this, this.errors, context, rewriteContext)
                .visitSafely(select);

        // a FULL join becomes the UNION of a LEFT and a RIGHT join, selected from a derived table
        if ((select.getTable().isFull()) &&
                (select.getTable().getJoin().getJoinType() == JoinType.FULL))
        {
            ArgList<JoinColumn> columns = select.getJoinColumns();
            left = applyJoin(select.getTable(), columns, JoinType.LEFT);
            TableContext right = applyJoin(select.getTable(), columns, JoinType.RIGHT);

            // an ORDER BY item that is a select item or its alias sorts by its position
            for (OrderByItem order : select.getOrderBy()) {
                // Example: with items a and b AS x, ORDER BY x becomes ORDER BY 2. Once replaced,
                // the item is a literal, so later iterations leave it alone.
                for (int i = 0; i < select.getSelectItems().size(); i++) {
                    SqlExpression item = select.getSelectItems().get(i);
                    String text = order.getExpression().toString();
                    if (!(order.getExpression() instanceof SqlLiteral) && (StringUtils.equalsIgnoreCase(item.toString(), text)
                            || StringUtils.equalsIgnoreCase(item.getAlias(), text))) {
                        order.setExpression(new SqlLiteral(DataType.NUMBER, String.valueOf(i + 1)));
                    }
                }
            }

            SetOperationNode leftRight = new SetOperationNode(
                    cloneWithTable(left, select), queryNode.getDialect());

            leftRight.setOperator(SetOperator.UNION);
            leftRight.setRight(cloneWithTable(right, select));
            // After the loop above, the union takes the ordering, limit and offset only if every
            // ORDER BY item is now a position.
            if (sortsUnion(select)) {
                leftRight.setOrderBy(select.getOrderBy());
                leftRight.setLimit(select.getLimit());
                leftRight.setOffset(select.getOffset());
            }

            // The union becomes a derived table; the first rewrite by this instance names it q0.
            TableContext table = TableContext.fromNode(leftRight)
                    .alias("q" + (this.aliasCounter++))
                    .build();

            String tableName = table.getAlias();
            SelectItem item = new SelectItem(
                    TableContext.named(tableName).build());

            ArgList<SelectItem> items = new ArgList<>();
            items.add(item);

            // The outer select now only reads the derived table. Filters, grouping and having were
            // copied into both branches, and ordering, limit and offset went either to the union
            // or to each branch. They are cleared here so they are not applied twice.
            select.setSelectItems(items);
            select.setTable(table);
            select.setWhere(null);
            select.setGroupBy(new ArgList<SqlExpression>(), false);
            select.setHaving(null);
            select.setOrderBy(new ArgList<>());
            select.setLimit(null);
            select.setOffset(null);
        }
    }

    private TableContext applyJoin(TableContext table, ArgList<JoinColumn> columns, JoinType type)
    {
        // Rebuilds the base table without its join, then chains one join of the given type for
        // each JoinColumn pair.
        TableContext table1 = TableContext.builder(table.getCatalog(), table.getSchema(), table.getName())
                .alias(table.getAlias())
                .join(null)
                .columns(table.getColumns())
                .build();

        for (JoinColumn column : columns)
        {
            table1 = ExpressionCopier.joinWith(table1,
                    column.getTable(), type, column.getLeftColumn(),
                    column.getRightTable(), column.getRightColumn());
        }

        return table1;
    }

    private SelectNode cloneWithTable(TableContext table, SelectNode source)
    {
        // Each branch takes the source's items, where, grouping with its distinct flag, and
        // having. Ordering, limit and offset go into the branch only when the union does not take
        // them.
        SelectNode result = new SelectNode(null);
        result.setSelectItems(source.getSelectItems());
        result.setTable(table);
        result.setWhere(source.getWhere());
        result.setGroupBy(source.getGroupBy(), source.isDistinct());
        result.setHaving(source.getHaving());
        if (!sortsUnion(source)) {
            result.setLimit(source.getLimit());
            result.setOrderBy(source.getOrderBy());
            result.setOffset(source.getOffset());
        }

        return result;
    }

    // the union sorts, limits and offsets the rows when each ORDER BY item is a position; else each join does
    private static boolean sortsUnion(SelectNode select)
    {
        for (OrderByItem order : select.getOrderBy())
        {
            if (!(order.getExpression() instanceof SqlLiteral))
            {
                return false;
            }
        }
        return true;
    }
}
