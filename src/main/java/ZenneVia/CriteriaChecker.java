package ZenneVia;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rejects a statement whose WHERE (or that of one of its queries) no row can meet because two of the
 * tests it ANDs contradict each other: a = 1 AND a = 2, a = 1 AND a IN (2, 3), a IS NULL AND a = 1,
 * a IS NULL AND a IS NOT NULL. Parameters and values of different types are not compared.
 */
public class CriteriaChecker {

    public void check(Query query) throws Exception {
        QueryNode statement = query.getStatement();
        if (!(statement instanceof QueryBlock)) {
            checkWhere(statement.getWhere());
        }
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode node) throws Exception {
                if (node instanceof SelectNode) {
                    checkWhere(node.getWhere());
                }
                return super.visitNode(node);
            }
        }.visitNode(statement);
    }

    private static void checkWhere(Condition where) throws ProcedureException {
        Map<String, ComparisonCondition> equal = new TreeMap<String, ComparisonCondition>();
        Map<String, ComparisonCondition> in = new TreeMap<String, ComparisonCondition>();
        Map<String, ComparisonCondition> isNull = new TreeMap<String, ComparisonCondition>();
        Map<String, ComparisonCondition> notNull = new TreeMap<String, ComparisonCondition>();
        for (SqlExpression e : ExpressionEvaluator.conjuncts(where)) {
            if (!(e instanceof ComparisonCondition) || !(((ComparisonCondition) e).getLeft() instanceof ColumnRef)
                    || ((ComparisonCondition) e).getQuantifier() != null) {
                continue;
            }
            ComparisonCondition c = (ComparisonCondition) e;
            ColumnRef column = (ColumnRef) c.getLeft();
            String key = ((column.getTable() == null ? "" : column.getTableName()) + "." + column.getName()).toLowerCase();
            if (c.getOperator() == ComparisonOperator.EQUAL && isValue(c.getRight())) {
                ComparisonCondition other = equal.get(key);
                if (other != null && differ((SqlLiteral) other.getRight(), (SqlLiteral) c.getRight())) {
                    throw contradiction(other, c);
                }
                equal.put(key, c);
            } else if (c.getOperator() == ComparisonOperator.IN && c.getRight() instanceof ArrayExpression) {
                in.put(key, c);
            } else if (c.getOperator() == ComparisonOperator.IS_NULL) {
                isNull.put(key, c);
            } else if (c.getOperator() == ComparisonOperator.IS_NOT_NULL) {
                notNull.put(key, c);
            }
        }
        for (Map.Entry<String, ComparisonCondition> n : isNull.entrySet()) {
            for (Map<String, ComparisonCondition> others : Arrays.asList(equal, in, notNull)) {
                if (others.containsKey(n.getKey())) {
                    throw contradiction(n.getValue(), others.get(n.getKey()));
                }
            }
        }
        for (Map.Entry<String, ComparisonCondition> eq : equal.entrySet()) {
            ComparisonCondition list = in.get(eq.getKey());
            if (list != null && !contains((ArrayExpression) list.getRight(), (SqlLiteral) eq.getValue().getRight())) {
                throw contradiction(eq.getValue(), list);
            }
        }
    }

    // a literal with a value (not a parameter, not NULL)
    private static boolean isValue(SqlExpression e) {
        return e instanceof SqlLiteral && !((SqlLiteral) e).isParameter() && e.getValue() != null
                && e.getValue().getValue() != null && e.getValue().getDataType() != DataType.NULL;
    }

    // false when one of the values of the list may be the literal
    private static boolean contains(ArrayExpression list, SqlLiteral value) {
        for (SqlExpression item : list.getItems()) {
            if (!isValue(item) || !differ((SqlLiteral) item, value)) {
                return true;
            }
        }
        return false;
    }

    // true when the literals are surely different values: numbers, or texts without regard to case
    private static boolean differ(SqlLiteral a, SqlLiteral b) {
        TypedValue x = a.getValue();
        TypedValue y = b.getValue();
        if (x.getDataType() != y.getDataType()) {
            return false;
        }
        String s = x.asString("");
        String t = y.asString("");
        if (x.getDataType() == DataType.NUMBER) {
            try {
                return new BigDecimal(s.trim()).compareTo(new BigDecimal(t.trim())) != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return !s.equalsIgnoreCase(t);
    }

    private static ProcedureException contradiction(Condition a, Condition b) {
        return ErrorFactory.create("The WHERE conditions {0} and {1} contradict each other: no row meets both.", a, b);
    }
}
