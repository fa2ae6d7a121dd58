package ZenneVia;

import java.util.List;

/**
 * A query: a SELECT block or a UNION of queries, with its ORDER BY, LIMIT and OFFSET.
 */
public abstract class QueryBlock extends QueryNode {
    private ArgList<OrderByItem> orderBy = new ArgList<OrderByItem>();
    private SqlExpression limit;
    private SqlExpression offset;

    protected QueryBlock(SqlDialect dialect) {
        super(dialect);
    }

    // the columns of the result
    public abstract ArgList<SqlExpression> getSelectItems();

    // the joins of the FROM chain (empty for a union)
    public abstract ArgList<JoinClause> getJoins();

    // the GROUP BY expressions (empty when none)
    public abstract ArgList<SqlExpression> getGroupBy();

    // true when a FROM table is a derived table
    public abstract boolean hasSubquery();

    @Override
    public QueryBlock getBody() {
        return this;
    }

    public ArgList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(List<OrderByItem> orderBy) {
        this.orderBy = orderBy == null ? new ArgList<OrderByItem>() : new ArgList<OrderByItem>(orderBy);
    }

    public SqlExpression getLimit() {
        return limit;
    }

    public void setLimit(SqlExpression limit) {
        this.limit = limit;
    }

    public SqlExpression getOffset() {
        return offset;
    }

    public void setOffset(SqlExpression offset) {
        this.offset = offset;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        for (OrderByItem item : orderBy) {
            item.setExpression(visitor.rewriteNode(item.getExpression()));
        }
    }

    @Override
    protected void copyFrom(QueryNode node) {
        super.copyFrom(node);
        QueryBlock q = (QueryBlock) node;
        orderBy = new ArgList<OrderByItem>(q.orderBy);
        limit = q.limit;
        offset = q.offset;
    }

    // writes ORDER BY, LIMIT and OFFSET
    protected void writeOrderAndLimit(SqlWriter out) {
        if (!orderBy.isEmpty()) {
            out.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                if (i > 0) {
                    out.append(", ");
                }
                orderBy.get(i).toSql(out);
            }
        }
        if (limit != null) {
            out.append(" LIMIT ");
            out.writeExpression(limit);
        }
        if (offset != null) {
            out.append(" OFFSET ");
            out.writeExpression(offset);
        }
    }

    // true when the block must be in parentheses as a member of a union
    boolean hasOrderOrLimit() {
        return !orderBy.isEmpty() || limit != null || offset != null;
    }
}
