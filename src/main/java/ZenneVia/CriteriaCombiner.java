/*
 * visit takes the query's SELECT from selectOf, rebuilds its WHERE through combine, then hands the
 * SELECT to the parent rewriter. Under AND, combine recurses into each side in place. It flattens
 * an OR chain into its tests, groups the "column = value" and "column IN (list)" tests by
 * table.column, and writes each group that has more than one member as one IN. It then rebuilds a
 * left-deep OR chain in the original order of first appearance.
 */
package ZenneVia;

import java.util.Arrays;
import java.util.List;

/**
 * Combines the tests of one column ORed together in the WHERE of a query and its nested queries:
 * a = 1 OR a = 2 OR a IN (3, 4) becomes a IN (1, 2, 3, 4), which the providers take as one criterion.
 */
public class CriteriaCombiner extends QueryRewriter {

    public CriteriaCombiner(QueryRewriter parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception {
        SelectNode select = selectOf(node, context, rewriteContext);
        // With no SELECT, the parent rewriter is not called either.
        if (select == null) {
            return;
        }
        select.setWhere((Condition) combine(select.getWhere()));
        if (parent != null) {
            parent.visit(select, context, rewriteContext);
        }
    }

    private static SqlExpression combine(SqlExpression c) {
        if (c instanceof NotCondition) {
            SqlExpression operand = combine(((NotCondition) c).getOperand());
            // The original NOT is returned when nothing below it changed.
            return operand == ((NotCondition) c).getOperand() ? c : new NotCondition(operand);
        }
        if (!(c instanceof BinaryCondition)) {
            return c;
        }
        BinaryCondition b = (BinaryCondition) c;
        if (b.getOperator() == LogicalOperator.And) {
            b.setLeft(combine(b.getLeft()));
            b.setRight(combine(b.getRight()));
            return b;
        }
        // the tests ORed together, those on one column gathered in the place of the first
        ArgList<SqlExpression> tests = new ArgList<SqlExpression>();
        ArgList<String> keys = new ArgList<String>();
        ArgList<ArgList<SqlExpression>> values = new ArgList<ArgList<SqlExpression>>();
        ArgList<SqlExpression> gathered = new ArgList<SqlExpression>();
        for (SqlExpression test : disjuncts(b)) {
            String key = valueTestKey(test);
            // Tests with no key are never merged; each takes its own slot.
            int at = key == null ? -1 : keys.indexOf(key);
            if (at < 0) {
                // Other tests are combined recursively, so an AND nested in the OR still has its
                // own ORs combined.
                tests.add(key == null ? combine(test) : test);
                keys.add(key);
                values.add(new ArgList<SqlExpression>());
                at = keys.size() - 1;
            }
            if (key != null) {
                values.get(at).addAll(valuesOf((ComparisonCondition) test));
                // The first test of a key is gathered only once a second one joins it; a lone test
                // is left as written. Repeated adds are harmless because only contains is asked.
                if (tests.get(at) != test) {
                    gathered.add(tests.get(at));
                }
            }
        }
        SqlExpression result = null;
        for (int i = 0; i < tests.size(); i++) {
            SqlExpression test = tests.get(i);
            if (gathered.contains(test)) {
                // Example: "a = 1 OR b = 5 OR a IN (2, 3)" gives the keys ".a" and ".b", with the
                // values [1, 2, 3] for a. The result is "a IN (1, 2, 3) OR b = 5".
                test = new ComparisonCondition(((ComparisonCondition) test).getLeft(), ComparisonOperator.IN, null,
                        new ArrayExpression(values.get(i).toArray(new SqlExpression[0])), null);
            }
            result = result == null ? test : new BinaryCondition(result, LogicalOperator.Or, test);
        }
        // Never null, because disjuncts always yields at least the condition itself.
        return result;
    }

    private static ArgList<SqlExpression> disjuncts(SqlExpression c) {
        ArgList<SqlExpression> all = new ArgList<SqlExpression>();
        if (c instanceof BinaryCondition && ((BinaryCondition) c).getOperator() == LogicalOperator.Or) {
            all.addAll(disjuncts(((BinaryCondition) c).getLeft()));
            all.addAll(disjuncts(((BinaryCondition) c).getRight()));
        } else {
            all.add(c);
        }
        return all;
    }

    // table.column of a test column = value or column IN (values), null for another condition
    private static String valueTestKey(SqlExpression test) {
        ColumnRef column = ExpressionEvaluator.keyTest(test);
        // A quantified test such as "a = ANY (SELECT ...)" is left alone.
        if (column == null || ((ComparisonCondition) test).getQuantifier() != null) {
            return null;
        }
        // An unqualified column keys as ".a", so "a" and "t.a" are not merged. Case is ignored, so
        // "T.A" and "t.a" are merged.
        String table = column.getTable() == null ? "" : column.getTableName();
        return (table + "." + column.getName()).toLowerCase();
    }

    private static ArgList<SqlExpression> valuesOf(ComparisonCondition test) {
        ArgList<SqlExpression> all = new ArgList<SqlExpression>();
        if (test.getRight() instanceof ArrayExpression) {
            // Items are copied without removing duplicates: "a = 1 OR a = 1" becomes "a IN (1,
            // 1)".
            all.addAll(Arrays.asList(((ArrayExpression) test.getRight()).getItems()));
        } else {
            all.add(test.getRight());
        }
        return all;
    }
}
