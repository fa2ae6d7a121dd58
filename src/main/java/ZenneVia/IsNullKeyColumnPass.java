/*
 * Walks every node of a statement and removes IS NOT NULL tests on row id columns from the WHERE
 * of each SELECT. The visitNode override runs minimize before it descends, so nested SELECTs are
 * handled as well. One TableResolution, built per apply, finds the table a column belongs to and
 * that column's info. A SELECT without a WHERE or a table is skipped. Its WHERE is replaced only
 * when at least one test was dropped.
 */
package ZenneVia;

import java.util.List;

/**
 * Drops the WHERE tests "column IS NOT NULL" on row id columns, which every row meets, from the SELECTs of
 * a statement whose joins are all inner (an outer join can give a row id column a null).
 */
public class IsNullKeyColumnPass {
    private final QueryContext context;

    public IsNullKeyColumnPass(QueryContext context) {
        this.context = context;
    }

    public void apply(Query query) throws Exception {
        final TableResolution resolution = new TableResolution(context, null);
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode node) throws Exception {
                if (node instanceof SelectNode) {
                    minimize((SelectNode) node, resolution);
                }
                return super.visitNode(node);
            }
        }.visitNode(query.getStatement());
    }

    private static void minimize(SelectNode select, TableResolution resolution) throws Exception {
        if (select.getWhere() == null || select.getTable() == null) {
            return;
        }
        for (TableContext t : select.getTables()) {
            JoinClause j = t.getJoin();
            // A single table with a FROM, or any LEFT, RIGHT or FULL join, stops the pass for this
            // SELECT, and its WHERE is left untouched.
            if (t.getFrom() != null || (j != null && (j.getJoinType() == JoinType.LEFT
                    || j.getJoinType() == JoinType.RIGHT || j.getJoinType() == JoinType.FULL))) {
                return;
            }
        }
        // The WHERE is split into the operands of its top-level AND. For example, a IS NOT NULL
        // AND b = 1 gives two tests, and only the first can be removed.
        List<SqlExpression> tests = ExpressionEvaluator.conjuncts(select.getWhere());
        ArgList<SqlExpression> kept = new ArgList<SqlExpression>();
        for (SqlExpression c : tests) {
            if (!isNotNullOnRowId(c, select, resolution)) {
                kept.add(c);
            }
        }
        // Comparing the sizes avoids rebuilding the WHERE when nothing was dropped. When every
        // test was dropped, kept is empty at this point.
        if (kept.size() < tests.size()) {
            select.setWhere(ExpressionCopier.and(kept));
        }
    }

    private static boolean isNotNullOnRowId(SqlExpression c, SelectNode select, TableResolution resolution)
            throws Exception {
        if (!(c instanceof ComparisonCondition) || ((ComparisonCondition) c).getOperator() != ComparisonOperator.IS_NOT_NULL
                || !(((ComparisonCondition) c).getLeft() instanceof ColumnRef)) {
            return false;
        }
        ColumnRef column = (ColumnRef) ((ComparisonCondition) c).getLeft();
        // Only a ColumnRef without its own expression is looked up. A ColumnRef that carries an
        // expression, or one that no table resolves, keeps its test.
        TableContext t = column.getExpression() == null ? resolution.findTable(select.getTables(), column) : null;
        ColumnInfo info = t == null ? null : resolution.getColumn(t, column.getName());
        // A column whose info is missing counts as not a row id, so its test stays.
        return info != null && info.isRowId();
    }
}
