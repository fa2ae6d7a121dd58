/*
 * Holds one SELECT as mutable clauses and exposes them to planning and rewriting. The FROM clause
 * is a linked chain: the first table holds a JoinClause, whose table holds the next, and so on.
 * getJoins, getTables and getJoinColumns each rebuild their lists by walking that chain on every
 * call. accept lets a QueryVisitor replace expressions in clause order, and toSql writes the
 * clauses back out in SQL order. clone gives a copy that has its own select and group lists but
 * shares the FROM chain and conditions.
 */
package ZenneVia;

import java.util.List;

/**
 * SELECT [DISTINCT] items [FROM tables] [WHERE ...] [GROUP BY ...] [HAVING ...], with the ORDER BY,
 * LIMIT and OFFSET of QueryBlock.
 */
public class SelectNode extends QueryBlock {
    private boolean distinct;
    private ArgList<SqlExpression> selectItems = new ArgList<SqlExpression>();
    private TableContext table;
    private Condition where;
    private ArgList<SqlExpression> groupBy = new ArgList<SqlExpression>();
    private Condition having;

    public SelectNode(SqlDialect dialect) {
        super(dialect);
    }

    @Override
    public ArgList<SqlExpression> getSelectItems() {
        return selectItems;
    }

    /**
     * The field is reassigned, so a list taken earlier from getSelectItems no longer reflects the
     * node after this call.
     */
    public void setSelectItems(List<? extends SqlExpression> items) {
        this.selectItems = new ArgList<SqlExpression>(items);
    }

    public boolean isDistinct() {
        return distinct;
    }

    // the FROM table, head of the join chain; null without FROM
    @Override
    public TableContext getTable() {
        return table;
    }

    public void setTable(TableContext table) {
        this.table = table;
    }

    // the joins of the FROM chain, in order
    @Override
    public ArgList<JoinClause> getJoins() {
        ArgList<JoinClause> joins = new ArgList<JoinClause>();
        // Each join's table holds the next join, and the walk ends at the first table whose join
        // is null. The list is built fresh on every call, so adding to it does not change the
        // node.
        for (JoinClause j = table == null ? null : table.getJoin(); j != null; j = j.getTable().getJoin()) {
            joins.add(j);
        }
        return joins;
    }

    // replaces the joins after the first FROM table
    public void setJoins(List<JoinClause> joins) {
        // This requires a FROM table, or the first setJoin fails on null. It relinks the chain in
        // list order: for [j1, j2] it gives table→j1, j1's table→j2, and j2's table→null. An empty
        // list leaves the FROM table alone, with no join.
        TableContext last = table;
        for (JoinClause j : joins) {
            last.setJoin(j);
            last = j.getTable();
        }
        last.setJoin(null);
    }

    // the tables of the FROM chain, in order
    public ArgList<TableContext> getTables() {
        ArgList<TableContext> tables = new ArgList<TableContext>();
        if (table != null) {
            tables.add(table);
        }
        for (JoinClause j : getJoins()) {
            tables.add(j.getTable());
        }
        return tables;
    }

    // the column = column tests of the ON conditions, each with the joined table on the right
    public ArgList<JoinColumn> getJoinColumns() {
        ArgList<JoinColumn> columns = new ArgList<JoinColumn>();
        for (JoinClause j : getJoins()) {
            addJoinColumns(j.getCondition(), j.getTable(), columns);
        }
        return columns;
    }

    private void addJoinColumns(SqlExpression c, TableContext joined, ArgList<JoinColumn> columns) {
        // The recursion follows AND only. A condition under OR, or any other form, adds nothing,
        // so only equalities between two column references joined by AND count.
        if (c instanceof BinaryCondition && ((BinaryCondition) c).getOperator() == LogicalOperator.And) {
            addJoinColumns(((BinaryCondition) c).getLeft(), joined, columns);
            addJoinColumns(((BinaryCondition) c).getRight(), joined, columns);
        } else if (c instanceof ComparisonCondition) {
            ComparisonCondition cmp = (ComparisonCondition) c;
            if (cmp.getOperator() != ComparisonOperator.EQUAL || !(cmp.getLeft() instanceof ColumnRef)
                    || !(cmp.getRight() instanceof ColumnRef)) {
                return;
            }
            ColumnRef l = (ColumnRef) cmp.getLeft();
            ColumnRef r = (ColumnRef) cmp.getRight();
            // The swap puts the joined table's column on the right. Joining b on "b.x = a.y" gives
            // l = a.y and r = b.x, so the result is JoinColumn(a, y, b, x). If neither side names
            // the joined table, nothing is added.
            if (refersTo(l, joined)) {
                ColumnRef swap = l;
                l = r;
                r = swap;
            }
            if (refersTo(r, joined)) {
                columns.add(new JoinColumn(findTable(l), l.getName(), joined, r.getName()));
            }
        }
    }

    private static boolean refersTo(ColumnRef column, TableContext t) {
        // Aliases are compared ignoring case. A column with no qualifier, or a qualifier with no
        // alias, never matches.
        return column.getTable() != null && column.getTable().getAlias() != null
                && column.getTable().getAlias().equalsIgnoreCase(t.getAlias());
    }

    // the FROM table a column's qualifier names, else the qualifier itself
    private TableContext findTable(ColumnRef column) {
        for (TableContext t : getTables()) {
            if (refersTo(column, t)) {
                return t;
            }
        }
        // When no FROM table has the qualifier's alias, the qualifier itself becomes the
        // JoinColumn's table.
        return column.getTable();
    }

    @Override
    public Condition getWhere() {
        return where;
    }

    public void setWhere(Condition where) {
        this.where = where;
    }

    @Override
    public ArgList<SqlExpression> getGroupBy() {
        return groupBy;
    }

    // sets the grouping of the result rows: the GROUP BY expressions and DISTINCT
    public void setGroupBy(List<SqlExpression> groupBy, boolean distinct) {
        // A null list becomes an empty one, so toSql's isEmpty test and rewriteAll never meet
        // null.
        this.groupBy = groupBy == null ? new ArgList<SqlExpression>() : new ArgList<SqlExpression>(groupBy);
        this.distinct = distinct;
    }

    public Condition getHaving() {
        return having;
    }

    public void setHaving(Condition having) {
        this.having = having;
    }

    @Override
    public boolean hasSubquery() {
        // Only the FROM chain is checked, so subqueries inside WHERE, HAVING or the select items
        // do not count.
        for (TableContext t : getTables()) {
            if (t.isSubquery()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPropagatable() {
        // This is true only when there is a WHERE and at least one INNER join with an ON
        // condition. Outer joins, or inner joins without ON, never qualify.
        if (where == null) {
            return false;
        }
        for (JoinClause j : getJoins()) {
            if (j.getJoinType() == JoinType.INNER && j.getCondition() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        // The visiting order is select items, FROM chain, WHERE, GROUP BY, HAVING, then the
        // parent's parts. A replacement for WHERE or HAVING must be a Condition, or the cast
        // throws.
        visitor.rewriteAll(selectItems);
        if (table != null) {
            table.accept(visitor);
        }
        if (where != null) {
            where = (Condition) visitor.rewriteNode(where);
        }
        visitor.rewriteAll(groupBy);
        if (having != null) {
            having = (Condition) visitor.rewriteNode(having);
        }
        super.accept(visitor);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append(distinct ? "SELECT DISTINCT " : "SELECT ");
        for (int i = 0; i < selectItems.size(); i++) {
            if (i > 0) {
                out.append(", ");
            }
            SqlExpression item = selectItems.get(i);
            out.writeExpression(item);
            if (item.hasAlias()) {
                // Only items with an alias get AS; the rest are written bare.
                out.append(" AS ").appendName(item.getAlias());
            }
        }
        if (table != null) {
            out.append(" FROM ");
            table.toSql(out);
        }
        if (where != null) {
            out.append(" WHERE ");
            out.writeExpression(where);
        }
        if (!groupBy.isEmpty()) {
            out.append(" GROUP BY ");
            out.writeList(groupBy);
        }
        if (having != null) {
            out.append(" HAVING ");
            out.writeExpression(having);
        }
        writeOrderAndLimit(out);
    }

    @Override
    public Object clone() {
        SelectNode copy = new SelectNode(getDialect());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(QueryNode node) {
        super.copyFrom(node);
        SelectNode s = (SelectNode) node;
        distinct = s.distinct;
        selectItems = new ArgList<SqlExpression>(s.selectItems);
        // table, where and having are the same objects as the source's. Relinking joins on the
        // copy's FROM table therefore also changes the original.
        table = s.table;
        where = s.where;
        groupBy = new ArgList<SqlExpression>(s.groupBy);
        having = s.having;
    }
}
