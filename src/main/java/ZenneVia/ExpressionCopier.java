package ZenneVia;

import java.util.List;

/**
 * Copies and combines the parts of statements: conditions split at AND and joined with AND, joins added
 * to a FROM chain, deep copies of expressions and tables.
 */
public final class ExpressionCopier {

    private ExpressionCopier() {
    }

    /**
     * Splits a condition at its ANDs: the tests column = column between two different tables go to
     * joinable, the others to rest.
     */
    public static void splitConditions(Condition condition, List<ComparisonCondition> joinable,
            List<Condition> rest) {
        for (SqlExpression c : ExpressionEvaluator.conjuncts(condition)) {
            if (isColumnEquality(c)) {
                joinable.add((ComparisonCondition) c);
            } else {
                rest.add((Condition) c);
            }
        }
    }

    private static boolean isColumnEquality(SqlExpression c) {
        if (!(c instanceof ComparisonCondition) || ((ComparisonCondition) c).getOperator() != ComparisonOperator.EQUAL) {
            return false;
        }
        SqlExpression l = ((ComparisonCondition) c).getLeft();
        SqlExpression r = ((ComparisonCondition) c).getRight();
        return l instanceof ColumnRef && r instanceof ColumnRef && l.getTable() != null && r.getTable() != null
                && ((ColumnRef) l).getExpression() == null && ((ColumnRef) r).getExpression() == null
                && !l.getTable().getAlias().equalsIgnoreCase(r.getTable().getAlias());
    }

    // left AND right; either may be null
    public static Condition mergeConditions(Condition left, Condition right) {
        if (left == null) {
            return right;
        }
        return right == null ? left : new BinaryCondition(left, LogicalOperator.And, right);
    }

    // the conditions ANDed together, null for none
    public static Condition and(List<? extends SqlExpression> conditions) {
        Condition all = null;
        for (SqlExpression c : conditions) {
            all = mergeConditions(all, (Condition) c);
        }
        return all;
    }

    /**
     * Joins right to the end of the chain of left with a join of the given type and condition, and returns
     * the head of the chain. nestLeft puts the chain of left in parentheses first, nestRight does the same
     * to the chain of right.
     */
    public static TableContext createJoin(TableContext left, TableContext right, JoinType type, boolean nestLeft,
            boolean nestRight, Condition condition) {
        TableContext head = nestLeft ? TableContext.builder(null, null, null).from(left).build() : left;
        TableContext joined = nestRight ? TableContext.builder(null, null, null).from(right).build() : right;
        TableContext last = head;
        while (last.getJoin() != null) {
            last = last.getJoin().getTable();
        }
        last.setJoin(new JoinClause(type, joined, condition, null, null));
        return head;
    }

    /**
     * Joins a copy of right to the end of the chain of left on leftTable.leftColumn = right.rightColumn, and
     * returns the head of the chain. When the chain already ends with right, the test is ANDed to its ON.
     */
    public static TableContext joinWith(TableContext left, TableContext leftTable, JoinType type, String leftColumn,
            TableContext right, String rightColumn) {
        Condition on = new ComparisonCondition(new ColumnRef(leftTable, leftColumn), ComparisonOperator.EQUAL, null,
                new ColumnRef(right, rightColumn), null);
        JoinClause last = null;
        for (JoinClause j = left.getJoin(); j != null; j = j.getTable().getJoin()) {
            last = j;
        }
        if (last != null && last.getTable().getAlias().equalsIgnoreCase(right.getAlias())) {
            last.setCondition(mergeConditions(last.getCondition(), on));
            return left;
        }
        return createJoin(left, copyTable(right, right.getCatalog(), right.getSchema()), type, false, false, on);
    }

    // a copy of a table, with the given catalog and schema and without the joins that follow it
    public static TableContext copyTable(TableContext t, String catalog, String schema) {
        String alias = t.getAlias() != null && t.getAlias().equals(t.getName()) ? null : t.getAlias();
        return TableContext.builder(catalog, schema, t.getName()).alias(alias).from(t.getFrom())
                .queryBlock(t.getQueryBlock()).hints(t.getHints()).columns(t.getColumns()).options(t.getOptions())
                .build();
    }

    /**
     * A deep copy of an expression. Literals, subqueries and parameters are not copied: the copy shares
     * them (a parameter keeps one value).
     */
    public static SqlExpression copy(SqlExpression e) {
        SqlExpression copy;
        if (e instanceof ColumnRef) {
            ColumnRef c = (ColumnRef) e;
            ColumnRef column = new ColumnRef(c.getTable(), c.getName());
            column.setExpression(copy(c.getExpression()));
            copy = column;
        } else if (e instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) e;
            copy = new FunctionCall(f.getName(), copyAll(f.getArguments()), f.getModifiers());
        } else if (e instanceof NamedFunction) {
            copy = new NamedFunction(e.getAlias(), copy(e.getExpression()));
        } else if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            copy = new BinaryExpression(Operator.fromSymbol(b.getOperator()), copy(b.getLeft()), copy(b.getRight()));
        } else if (e instanceof BinaryCondition) {
            BinaryCondition b = (BinaryCondition) e;
            copy = new BinaryCondition(copy(b.getLeft()), b.getOperator(), copy(b.getRight()));
        } else if (e instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) e;
            copy = new ComparisonCondition(copy(c.getLeft()), c.getOperator(), c.getQuantifier(), copy(c.getRight()),
                    copy(c.getEscape()));
        } else if (e instanceof NotCondition) {
            copy = new NotCondition(copy(((NotCondition) e).getOperand()));
        } else if (e instanceof ArrayExpression) {
            SqlExpression[] items = ((ArrayExpression) e).getItems().clone();
            for (int i = 0; i < items.length; i++) {
                items[i] = copy(items[i]);
            }
            copy = new ArrayExpression(items);
        } else if (e instanceof SqlLiteral && !((SqlLiteral) e).isParameter()) {
            copy = new SqlLiteral(e.getValue());
        } else {
            return e;
        }
        copy.alias = e.alias;
        return copy;
    }

    private static ArgList<SqlExpression> copyAll(List<SqlExpression> list) {
        ArgList<SqlExpression> copies = new ArgList<SqlExpression>();
        for (SqlExpression e : list) {
            copies.add(copy(e));
        }
        return copies;
    }
}
