package ZenneVia;

/**
 * A pass over the query of a statement, clause by clause: select items go to rewriteColumn, the FROM
 * chain to rewriteTree, WHERE and HAVING to rewriteCondition, GROUP BY and ORDER BY items to
 * rewriteExpression; what they return replaces the part. The defaults keep every part.
 */
public abstract class StatementRewriter {
    private boolean changed;

    // rewrites the query of the statement in place; true when a part was replaced
    public boolean rewriteQuery(Query query) throws Exception {
        changed = false;
        QueryBlock body = query.getStatement().getBody();
        if (body != null) {
            rewriteBlock(body);
        }
        return changed;
    }

    private void rewriteBlock(QueryBlock block) throws Exception {
        if (block instanceof SetOperationNode) {
            rewriteBlock(((SetOperationNode) block).getLeft());
            rewriteBlock(((SetOperationNode) block).getRight());
        } else {
            SelectNode select = (SelectNode) block;
            ArgList<SqlExpression> items = select.getSelectItems();
            for (int i = 0; i < items.size(); i++) {
                items.set(i, replaced(items.get(i), rewriteColumn(items.get(i))));
            }
            if (select.getTable() != null) {
                TableContext table = rewriteTree(select.getTable());
                if (table != select.getTable()) {
                    changed = true;
                    select.setTable(table);
                }
            }
            select.setWhere((Condition) replaced(select.getWhere(), rewriteCondition(select.getWhere())));
            ArgList<SqlExpression> groupBy = select.getGroupBy();
            for (int i = 0; i < groupBy.size(); i++) {
                groupBy.set(i, replaced(groupBy.get(i), rewriteExpression(groupBy.get(i))));
            }
            select.setHaving((Condition) replaced(select.getHaving(), rewriteCondition(select.getHaving())));
        }
        for (OrderByItem item : block.getOrderBy()) {
            item.setExpression(replaced(item.getExpression(), rewriteExpression(item.getExpression())));
        }
    }

    private SqlExpression replaced(SqlExpression old, SqlExpression e) {
        if (e != old) {
            changed = true;
        }
        return e;
    }

    // the FROM chain that replaces t, with its derived tables and ON conditions rewritten
    protected abstract TableContext rewriteTree(TableContext t) throws Exception;

    // the expression that replaces e
    protected SqlExpression rewriteExpression(SqlExpression e) throws Exception {
        return e;
    }

    // the select item that replaces e
    protected SqlExpression rewriteColumn(SqlExpression e) throws Exception {
        return rewriteExpression(e);
    }

    // the condition that replaces c (null stays null)
    protected Condition rewriteCondition(Condition c) throws Exception {
        return c == null ? null : (Condition) rewriteExpression(c);
    }
}
