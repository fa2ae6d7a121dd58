package ZenneVia;

import java.util.List;

public class AndJoinRewriter extends QueryRewriter {
    public AndJoinRewriter(QueryRewriter parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(QueryNode rew, QueryContext qc, RewriteContext ctx) throws Exception {
        if (rew instanceof SetOperationNode) {
            QueryRewriter v = this;
            QueryNode child = ((SetOperationNode) rew).getLeft();
            v.visit(child, qc, ctx);
            child = ((SetOperationNode) rew).getRight();
            v.visit(child, qc, ctx);
        } else {
            SelectNode join = (SelectNode) rew;
            if (join.getTable() == null || join.getTable().getFrom() != null) {
                return;
            }

            RewritingVisitor v = new RewritingVisitor(this, errors, qc, ctx);
            v.visitSafely(join);
            boolean allMergeable = true;
            ArgList c = join.getJoins();
            ArgList<TableContext> input = new ArgList<>();

            TableContext left = join.getTable();
            input.add(TableContext.builder(left.getCatalog(), left.getSchema(), left.getName()).alias(left.getAlias())
                    .join((JoinClause) null).from((TableContext) null).queryBlock(left.getQueryBlock())
                    .hints(left.getHints()).columns(left.getColumns()).options(left.getOptions())
                    .build());
            ArgList<Condition> pred = new ArgList<>();
            for (JoinClause o : (ArgList<JoinClause>) c) {
                if ((o.getJoinType() == JoinType.INNER && o.getUsing() == null)
                        && !o.getTable().isSubquery() && o.getTable().getFrom() == null) {
                    TableContext right = o.getTable();
                    input.add(TableContext.builder(right.getCatalog(), right.getSchema(), right.getName())
                            .alias(right.getAlias()).join((JoinClause) null).from((TableContext) null)
                            .queryBlock(right.getQueryBlock()).hints(right.getHints())
                            .columns(right.getColumns()).options(right.getOptions()).build());
                    pred.add(o.getCondition());
                } else {
                    allMergeable = false;
                    break;
                }
            }
            if (!allMergeable) {
                return;
            }
            ArgList m = new ArgList<>();
            ArgList copyOfAllRemains = new ArgList<>();

            ExpressionCopier.splitConditions(rew.getWhere(), m, copyOfAllRemains);
            if (input.size() < 2 || m.size() == 0) {
                return;
            }
            TableContext result = input.get(0);
            for (int i = 0; i < input.size() - 1; ++i) {
                Condition joinCondition = pred.get(i);
                ComparisonCondition condition = findMergeablePredicate(m, 0, i, i + 1, input);
                joinCondition = (Condition) ExpressionCopier.mergeConditions(joinCondition, condition);
                result = ExpressionCopier.createJoin(result, input.get(i + 1), JoinType.INNER, false, false,
                        joinCondition);
            }
            Condition remain = null;
            copyOfAllRemains.addAll(m);
            for (Condition singleRemain : (ArgList<Condition>) copyOfAllRemains) {
                if (remain == null) {
                    remain = singleRemain;
                } else {
                    remain = new BinaryCondition(remain, LogicalOperator.And, singleRemain);
                }
            }
            join.setTable(result);
            join.setWhere(remain);
        }
    }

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
