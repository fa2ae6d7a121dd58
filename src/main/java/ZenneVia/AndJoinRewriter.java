package ZenneVia;

import java.util.List;

/**
 * Rewrites a SELECT whose joins are all plain INNER joins into one chain of inner joins, moving
 * comparisons that link two joined tables from WHERE into the ON clauses.
 */
public class AndJoinRewriter extends QueryRewriter {
    public AndJoinRewriter(QueryRewriter parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(QueryNode node, QueryContext qc, RewriteContext ctx) throws Exception {
        // Set operations have no table of their own, so both sides are rewritten separately.
        if (node instanceof SetOperationNode) {
            QueryNode child = ((SetOperationNode) node).getLeft();
            visit(child, qc, ctx);
            child = ((SetOperationNode) node).getRight();
            visit(child, qc, ctx);
        } else {
            SelectNode select = (SelectNode) node;
            // A table that already has a from-chain is left alone, as is a SELECT with no table.
            if (select.getTable() == null || select.getTable().getFrom() != null) {
                return;
            }

            RewritingVisitor v = new RewritingVisitor(this, errors, qc, ctx);
            v.visitSafely(select);
            boolean allMergeable = true;
            ArgList<JoinClause> joins = select.getJoins();
            ArgList<TableContext> input = new ArgList<>();

            TableContext left = select.getTable();
            // Copies drop join and from so the chain can be rebuilt from scratch by createJoin.
            input.add(TableContext.builder(left.getCatalog(), left.getSchema(), left.getName()).alias(left.getAlias())
                    .join(null).from(null).queryBlock(left.getQueryBlock())
                    .hints(left.getHints()).columns(left.getColumns()).options(left.getOptions())
                    .build());
            ArgList<Condition> pred = new ArgList<>();
            // One outer join, USING join, subquery or chained table stops the whole rewrite and
            // leaves joins and WHERE unchanged.
            for (JoinClause o : joins) {
                if ((o.getJoinType() == JoinType.INNER && o.getUsing() == null)
                        && !o.getTable().isSubquery() && o.getTable().getFrom() == null) {
                    TableContext right = o.getTable();
                    input.add(TableContext.builder(right.getCatalog(), right.getSchema(), right.getName())
                            .alias(right.getAlias()).join(null).from(null)
                            .queryBlock(right.getQueryBlock()).hints(right.getHints())
                            .columns(right.getColumns()).options(right.getOptions()).build());
                    // pred.get(i) belongs to the table at input index i + 1, because index 0 holds
                    // the leading table.
                    pred.add(o.getCondition());
                } else {
                    allMergeable = false;
                    break;
                }
            }
            if (!allMergeable) {
                return;
            }
            ArgList<ComparisonCondition> joinable = new ArgList<>();
            ArgList<Condition> copyOfAllRemains = new ArgList<>();

            ExpressionCopier.splitConditions(node.getWhere(), joinable, copyOfAllRemains);
            // Needs at least two tables and at least one comparison split out of WHERE.
            if (input.size() < 2 || joinable.size() == 0) {
                return;
            }
            TableContext result = input.get(0);
            // Each step takes at most one comparison linking table i + 1 to an earlier table. For
            // tables A, B, C: step 0 tries A-B; step 1 tries A-C, then B-C.
            for (int i = 0; i < input.size() - 1; ++i) {
                Condition joinCondition = pred.get(i);
                ComparisonCondition condition = findMergeablePredicate(joinable, 0, i, i + 1, input);
                joinCondition = ExpressionCopier.mergeConditions(joinCondition, condition);
                result = ExpressionCopier.createJoin(result, input.get(i + 1), JoinType.INNER, false, false,
                        joinCondition);
            }
            Condition remain = null;
            // Comparisons no step used go back into WHERE after the other conditions. If nothing
            // is left, WHERE becomes null.
            copyOfAllRemains.addAll(joinable);
            for (Condition singleRemain : copyOfAllRemains) {
                if (remain == null) {
                    remain = singleRemain;
                } else {
                    remain = new BinaryCondition(remain, LogicalOperator.And, singleRemain);
                }
            }
            select.setTable(result);
            select.setWhere(remain);
        }
    }

    /**
     * Tries tables start..end in order against table spos and returns the first match, or null.
     */
    private ComparisonCondition findMergeablePredicate(ArgList<ComparisonCondition> all, int start, int end, int spos,
            ArgList<TableContext> input) {
        TableContext c = input.get(spos);
        ComparisonCondition condition = null;
        for (int i = start; i <= end; ++i) {
            TableContext t = input.get(i);
            condition = takeMatchingCondition(all, t, c);
            if (condition != null) {
                return condition;
            }
        }
        return condition;
    }

    /**
     * Each comparison is assumed to be column = column; any other operand fails the ColumnRef
     * cast. Tables match by alias in either order. A matched comparison is removed from the list
     * so that no later step reuses it.
     */
    private ComparisonCondition takeMatchingCondition(ArgList<ComparisonCondition> all, TableContext c1,
            TableContext c2) {
        int matchIndex = -1;
        for (int i = 0; i < all.size(); ++i) {
            ComparisonCondition condition = all.get(i);
            TableContext l = ((ColumnRef) condition.getLeft()).getTable();
            TableContext r = ((ColumnRef) condition.getRight()).getTable();
            if (StringUtils.isEqual(l.getAlias(), c1.getAlias()) && StringUtils.isEqual(r.getAlias(), c2.getAlias())) {
                matchIndex = i;
                break;
            }
            if (StringUtils.isEqual(l.getAlias(), c2.getAlias()) && StringUtils.isEqual(r.getAlias(), c1.getAlias())) {
                matchIndex = i;
                break;
            }
        }
        ComparisonCondition t = null;
        if (matchIndex != -1) {
            t = all.get(matchIndex);
            all.remove(matchIndex);
        }
        return t;
    }
}
