package ZenneVia;

import java.util.List;

/**
 * Makes the joins of one kind INNER joins with their condition written out, in a query and its nested
 * queries, then runs the parent rewriter (AndJoinRewriter, which moves WHERE column equalities into the
 * ON) on each:
 * CROSS and comma joins become INNER joins without condition; a NATURAL join gets an ON with an equality
 * for each column its table shares with the tables before it (it stays NATURAL when their columns are not
 * known); for INNER, a join of any kind with USING gets the equalities of the USING columns as its ON.
 */
public class JoinRewriter extends QueryRewriter {
    private final JoinType type;

    public JoinRewriter(QueryRewriter parent, List<Exception> errors, JoinType type) {
        super(parent, errors);
        this.type = type;
    }

    @Override
    public void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception {
        SelectNode select = selectOf(node, context, rewriteContext);
        if (select == null) {
            return;
        }
        TableResolution resolution = new TableResolution(context, null);
        ArgList<TableContext> before = new ArgList<TableContext>();
        for (TableContext t = select.getTable(); t != null && t.getJoin() != null; t = t.getJoin().getTable()) {
            before.add(t);
            JoinClause j = t.getJoin();
            if (type == JoinType.INNER && j.getUsing() != null && j.getTable().getAlias() != null) {
                Condition on = null;
                for (String column : j.getUsing()) {
                    TableContext left = findLeft(before, column, resolution);
                    on = left.getAlias() == null ? null : ExpressionCopier.mergeConditions(on, equality(left, j.getTable(), column));
                    if (on == null) {
                        break;
                    }
                }
                if (on != null) {
                    t.setJoin(new JoinClause(j.getJoinType(), j.getTable(), on, null, j.getHints()));
                }
            } else if (j.getJoinType() == type && (type == JoinType.CROSS || type == JoinType.COMMA)) {
                j.setJoinType(JoinType.INNER);
            } else if (j.getJoinType() == type && type == JoinType.NATURAL) {
                naturalCondition(j, before, resolution);
            }
        }
        if (parent != null) {
            parent.visit(select, context, rewriteContext);
        }
    }

    // NATURAL JOIN t becomes INNER JOIN t ON the equalities of the columns t shares with the tables before
    private static void naturalCondition(JoinClause j, ArgList<TableContext> before, TableResolution resolution)
            throws Exception {
        ArgList<String> names = resolution.getColumnNames(j.getTable());
        if (names == null || j.getTable().getAlias() == null) {
            return;
        }
        Condition on = null;
        for (TableContext t : before) {
            ArgList<String> others = resolution.getColumnNames(t);
            if (others == null || t.getAlias() == null) {
                return;
            }
        }
        for (String column : names) {
            TableContext left = null;
            for (TableContext t : before) {
                if (left == null && TableResolution.containsIgnoreCase(resolution.getColumnNames(t), column)) {
                    left = t;
                }
            }
            if (left != null) {
                on = ExpressionCopier.mergeConditions(on, equality(left, j.getTable(), column));
            }
        }
        j.setJoinType(JoinType.INNER);
        j.setCondition(on);
    }

    // the first table before the join that has the column, else the one just before it
    private static TableContext findLeft(ArgList<TableContext> before, String column, TableResolution resolution)
            throws Exception {
        for (TableContext t : before) {
            ArgList<String> names = resolution.getColumnNames(t);
            if (names != null && TableResolution.containsIgnoreCase(names, column)) {
                return t;
            }
        }
        return before.get(before.size() - 1);
    }

    private static ComparisonCondition equality(TableContext left, TableContext right, String column) {
        return new ComparisonCondition(new ColumnRef(TableContext.named(left.getAlias()).build(), column),
                ComparisonOperator.EQUAL, null, new ColumnRef(TableContext.named(right.getAlias()).build(), column), null);
    }
}
