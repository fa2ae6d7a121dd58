package ZenneVia;

import java.util.List;

final class FullJoinRewriter extends QueryRewriter
{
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
        TableContext union;
        if ((queryNode instanceof SetOperationNode))
        {
            rewrite(((SetOperationNode)queryNode).getLeft(), context, rewriteContext);
            rewrite(((SetOperationNode)queryNode).getRight(), context, rewriteContext);
            return;
        }

        SelectNode select = (SelectNode)queryNode;

        if (select.getTable() == null) {
            return;
        }

        new RewritingVisitor(this, this.errors, context, rewriteContext)
                .visitSafely(select);

        // a FULL join becomes the UNION ALL of the LEFT join and of the rows of the RIGHT join that have no
        // match, selected from a derived table; the clauses of the select stay outside and read its columns
        JoinColumn key;
        while ((key = findKey(select)) != null)
        {
            ArgList<TableContext> prefix = new ArgList<>();
            prefix.add(select.getTable());
            while (!prefix.contains(key.getRightTable()))
            {
                prefix.add(prefix.get(prefix.size() - 1).getJoin().getTable());
            }
            JoinClause rest = key.getRightTable().getJoin();
            OuterColumns columns = new OuterColumns(prefix, rest == null, null, null);
            columns.walk(select, rest);
            if (columns.items.isEmpty())
            {
                columns.add(new ColumnRef(TableContext.named(key.getTable().getAlias()).build(), key.getLeftColumn()));
            }

            SetOperationNode leftRight = new SetOperationNode(
                    branch(select, prefix, columns.items, JoinType.LEFT, null), select.getDialect());
            leftRight.setOperator(SetOperator.UNION_ALL);
            ComparisonCondition unmatched = new ComparisonCondition(
                    new ColumnRef(TableContext.named(key.getTable().getAlias()).build(), key.getLeftColumn()),
                    ComparisonOperator.IS_NULL, null, null, null);
            leftRight.setRight(branch(select, prefix, columns.items, JoinType.RIGHT, unmatched));

            union = TableContext.fromNode(leftRight)
                    .alias("q" + (this.aliasCounter++))
                    .build();
            union.setJoin(rest);
            select.setTable(union);
            new OuterColumns(prefix, rest == null, columns, union.getAlias()).walk(select, rest);
        }
    }

    // the column equality of the first FULL join between its table and a table before it, null when none
    private static JoinColumn findKey(SelectNode select)
    {
        ArgList<TableContext> before = new ArgList<>();
        TableContext t = select.getTable();
        while (t.getJoin() != null && t.getJoin().getJoinType() != JoinType.FULL)
        {
            before.add(t);
            t = t.getJoin().getTable();
        }
        before.add(t);
        for (JoinColumn column : select.getJoinColumns())
        {
            if (t.getJoin() != null && column.getRightTable() == t.getJoin().getTable()
                    && before.contains(column.getTable()) && column.getTable().getAlias() != null)
            {
                return column;
            }
        }
        return null;
    }

    // SELECT items FROM a copy of the tables with the FULL join made a join of the given type [WHERE where]
    private static SelectNode branch(SelectNode select, ArgList<TableContext> prefix, ArgList<SqlExpression> items,
            JoinType type, Condition where)
    {
        SelectNode result = new SelectNode(select.getDialect());
        ArgList<SqlExpression> copies = new ArgList<>();
        for (SqlExpression item : items)
        {
            copies.add(ExpressionCopier.copy(item));
        }
        result.setSelectItems(copies);
        TableContext last = null;
        for (int i = 0; i < prefix.size(); i++)
        {
            TableContext t = prefix.get(i);
            TableContext copy = ExpressionCopier.copyTable(t, t.getCatalog(), t.getSchema());
            if (last == null)
            {
                result.setTable(copy);
            }
            else
            {
                JoinClause j = prefix.get(i - 1).getJoin();
                last.setJoin(new JoinClause(i == prefix.size() - 1 ? type : j.getJoinType(), copy,
                        (Condition) ExpressionCopier.copy(j.getCondition()), j.getUsing(), j.getHints()));
            }
            last = copy;
        }
        result.setWhere(where);
        return result;
    }

    /**
     * The columns of the joined tables (prefix) that the clauses of the select read: the select list,
     * WHERE, GROUP BY, HAVING, ORDER BY and the ON of the joins that follow (nested queries excepted).
     * Without derived it collects them, each under a column name of its own in the derived table; with
     * the columns derived collected it makes the clauses read those columns of the derived table union.
     */
    private static final class OuterColumns extends QueryVisitor
    {
        private final ArgList<TableContext> tables;
        private final boolean unqualified;
        private final ArgList<String> keys = new ArgList<>();
        private final ArgList<String> names = new ArgList<>();
        private final ArgList<SqlExpression> items = new ArgList<>();
        private final OuterColumns derived;
        private final String union;

        OuterColumns(ArgList<TableContext> prefix, boolean unqualified, OuterColumns derived, String union)
        {
            this.tables = TableResolution.leaves(prefix);
            this.unqualified = unqualified;
            this.derived = derived;
            this.union = union;
        }

        void walk(SelectNode select, JoinClause rest) throws Exception
        {
            ArgList<SqlExpression> selectItems = select.getSelectItems();
            for (int i = 0; i < selectItems.size(); i++)
            {
                SqlExpression item = selectItems.get(i);
                SqlExpression column = rewriteNode(item);
                if (column != item && item.alias == null && !column.getName().equalsIgnoreCase(item.getName()))
                {
                    column.setAlias(item.getName());
                }
                selectItems.set(i, column);
            }
            select.setWhere((Condition) rewriteNode(select.getWhere()));
            ArgList<SqlExpression> groupBy = select.getGroupBy();
            for (int i = 0; i < groupBy.size(); i++)
            {
                groupBy.set(i, rewriteNode(groupBy.get(i)));
            }
            select.setHaving((Condition) rewriteNode(select.getHaving()));
            for (OrderByItem item : select.getOrderBy())
            {
                item.setExpression(rewriteNode(item.getExpression()));
            }
            for (JoinClause j = rest; j != null; j = j.getTable().getJoin())
            {
                j.setCondition((Condition) rewriteNode(j.getCondition()));
            }
        }

        void add(ColumnRef column)
        {
            String key = key(column);
            if (keys.contains(key))
            {
                return;
            }
            keys.add(key);
            String name = column.getName();
            for (int i = 0; TableResolution.containsIgnoreCase(names, name); i++)
            {
                name = (column.getTable() == null ? "" : column.getTable().getName() + "_") + column.getName()
                        + (i == 0 ? "" : "_" + i);
            }
            names.add(name);
            ColumnRef item = new ColumnRef(column.getTable(), column.getName());
            if (!name.equals(column.getName()))
            {
                item.setAlias(name);
            }
            items.add(item);
        }

        private static String key(ColumnRef column)
        {
            return (column.getTable() == null ? "" : column.getTable().getName().toLowerCase()) + "."
                    + column.getName().toLowerCase();
        }

        @Override
        protected boolean visitNode(QueryNode node)
        {
            return false;
        }

        @Override
        protected SqlExpression rewriteNode(SqlExpression e) throws Exception
        {
            if (!(e instanceof ColumnRef) || e.getExpression() != null || !belongs((ColumnRef) e))
            {
                return super.rewriteNode(e);
            }
            if (derived == null)
            {
                add((ColumnRef) e);
                return e;
            }
            String name = derived.names.get(derived.keys.indexOf(key((ColumnRef) e)));
            ColumnRef column = new ColumnRef(TableContext.named(union).build(), name);
            column.alias = e.alias;
            return column;
        }

        private boolean belongs(ColumnRef column)
        {
            if (column.getTable() == null)
            {
                return unqualified;
            }
            for (TableContext t : tables)
            {
                if (TableResolution.refersTo(column, t))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
