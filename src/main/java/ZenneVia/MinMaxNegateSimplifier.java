/*
 * Statement rewriter that walks table contexts, their nested query blocks, FROM chains and joins,
 * and rewrites the expressions it finds. Expressions that contain a named function or a binary
 * expression, directly or inside function arguments or conditions, are passed to
 * ExpressionRewriter. A single-argument MIN, MAX, SUM or AVG over NEGATE is turned into NEGATE
 * over the aggregate, with MIN and MAX swapped. Table contexts are rebuilt only when a part was
 * replaced.
 */
package ZenneVia;

class MinMaxNegateSimplifier extends StatementRewriter {
    /**
     * NamedFunction and BinaryExpression are always true. A FunctionCall is true once any non-null
     * argument is true on recursion, and a Condition is delegated. Every other kind is false.
     */
    private static boolean needsRewrite(SqlExpression e) {
        boolean b = false;
        if (e instanceof NamedFunction) {
            b = true;
        } else if (e instanceof BinaryExpression) {
            b = true;
        } else if (e instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) e;
            for (SqlExpression ie : f.getArguments()) {
                if (ie == null) {
                    continue;
                }
                b = needsRewrite(ie);
                if (b) {
                    return b;
                }
            }
        } else if (e instanceof Condition) {
            b = needsRewriteCondition((Condition) e);
        }
        return b;
    }

    /**
     * A comparison needs rewriting if either side does. A logical condition checks left then
     * right, looking only at Condition or FunctionCall sides, and stops at the first true.
     */
    private static boolean needsRewriteCondition(Condition c) {
        boolean b = false;
        if (c instanceof ComparisonCondition) {
            ComparisonCondition comparison = (ComparisonCondition) c;
            SqlExpression l = comparison.getLeft();
            SqlExpression r = comparison.getRight();

            if (needsRewrite(l) || needsRewrite(r)) {
                b = true;
            }
        } else if (c instanceof BinaryCondition) {
            BinaryCondition logical = (BinaryCondition) c;
            if (logical.getLeft() instanceof Condition) {
                b = needsRewriteCondition((Condition) logical.getLeft());
            }
            if (!b && logical.getLeft() instanceof FunctionCall) {
                b = needsRewrite(logical.getLeft());
            }
            if (!b && logical.getRight() instanceof Condition) {
                b = needsRewriteCondition((Condition) logical.getRight());
            }
            if (!b && logical.getRight() instanceof FunctionCall) {
                b = needsRewrite(logical.getRight());
            }
        }
        return b;
    }

    @Override
    protected TableContext rewriteTree(TableContext t) throws Exception {
        QueryBlock myQB = t.getQueryBlock();
        TableContext from = t.getFrom();
        JoinClause join = t.getJoin();
        boolean replace = false;
        if (myQB != null) {
            MinMaxNegateSimplifier r = new MinMaxNegateSimplifier();
            // A fresh instance rewrites the nested query block, and its result alone marks this
            // context for rebuilding.
            replace = r.rewriteQuery(new Query(myQB));
        }
        TableContext newFrom = from;
        if (newFrom != null) {
            newFrom = rewriteTree(newFrom);
            // Reference comparison: rewriteTree returns the same object when nothing changed, so a
            // new object means a replacement.
            if (newFrom != from) {
                replace = true;
            }
        }
        JoinClause newJoin = join;
        if (newJoin != null) {
            TableContext newLeft = rewriteTree(join.getTable());
            Condition newOn = rewriteCondition(join.getCondition());
            if (newLeft != join.getTable() || newOn != join.getCondition()) {
                replace = true;
                // The join is rebuilt only when its table or ON condition came back as a different
                // object, keeping its type, USING list and hints.
                newJoin = new JoinClause(join.getJoinType(), newLeft,
                        newOn, join.getUsing(), join.getHints());
            }
        }
        if (replace) {
            // Rebuilt with the same name, alias, hints, columns and options, but with the new join
            // and FROM, and the original query block object.
            t = TableContext.builder(t.getCatalog(), t.getSchema(),
                    t.getName()).alias(t.getAlias()).join(newJoin)
                    .from(newFrom).queryBlock(myQB).hints(t.getHints()).columns(t.getColumns())
                    .options(t.getOptions()).build();
        }
        return t;
    }

    @Override
    protected SqlExpression rewriteExpression(SqlExpression e) throws Exception {
        if (needsRewrite(e)) {
            ExpressionRewriter exprRewriter = new ExpressionRewriter();
            exprRewriter.setExpression(e);
            return exprRewriter.rewrite();
        } else if (e.getExpression() != null && needsRewrite(e.getExpression())) {
            ExpressionRewriter exprRewriter = new ExpressionRewriter();
            exprRewriter.setExpression(e.getExpression());
            ((ColumnRef) e).setExpression(exprRewriter.rewrite());
            return e;
        } else if (AggregateHelper.isAggregate(e)) {
            FunctionCall fc = (FunctionCall) e;
            if (1 == fc.getArguments().size()) {
                if (fc.getArguments().get(0) instanceof FunctionCall) {
                    FunctionCall negate = (FunctionCall) fc.getArguments().get(0);
                    // MIN(NEGATE(x)) becomes NEGATE(MAX(x)) and vice versa
                    if (StringUtils.isEqual("NEGATE", negate.getName()) && StringUtils.isAnyOf(new String[] { "MIN", "MAX", "SUM", "AVG" }, fc.getName(), true)) {
                        // in is x, taken from NEGATE(x).
                        SqlExpression in = negate.getArguments().get(0);
                        if (StringUtils.isEqual("MIN", fc.getName())) {
                            // MIN(NEGATE(x)) becomes MAX(x), keeping the aggregate's alias and
                            // argument list.
                            fc = new FunctionCall("MAX", fc.getAlias(),
                                    fc.getArguments());
                            fc.getArguments().set(0, in);
                        } else if (StringUtils.isEqual("MAX",
                                fc.getName())) {
                            fc = new FunctionCall("MIN", fc.getAlias(),
                                    fc.getArguments());
                            fc.getArguments().set(0, in);
                        } else {
                            // SUM and AVG keep their name, and only their argument is replaced by
                            // x.
                            fc.getArguments().set(0, in);
                        }
                        // NEGATE's argument list is reused to wrap the aggregate, so
                        // MIN(NEGATE(price)) AS m comes out as NEGATE(MAX(price)) AS m.
                        negate.getArguments().set(0, fc);
                        return new FunctionCall("NEGATE",
                                fc.getAlias(), negate.getArguments());
                    }
                    // A single function-call argument other than NEGATE is left to the base class.
                    return super.rewriteExpression(e);
                }
            }
        }
        return e;
    }

    @Override
    protected SqlExpression rewriteColumn(SqlExpression e) throws Exception {
        // In a column position only binary expressions go to ExpressionRewriter; everything else
        // uses the base behaviour.
        if (e instanceof BinaryExpression) {
            ExpressionRewriter exprRewriter = new ExpressionRewriter();
            exprRewriter.setExpression(e);
            return exprRewriter.rewrite();
        }
        return super.rewriteColumn(e);
    }
}
