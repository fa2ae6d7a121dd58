package ZenneVia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The aggregates COUNT, COUNT_DISTINCT, SUM, AVG, MIN and MAX.
 * Calling convention: evaluate(ctx, values) gets one element per row of the group: the row's value of the
 * argument, or an Object[] of the row's argument values when the call has several (COUNT_DISTINCT(a, b)).
 * For COUNT(*) the executor passes a non-null element for every row. Null elements are skipped; an empty
 * group gives 0 for COUNT and COUNT_DISTINCT and null for the others.
 */
public class AggregateFunction extends SqlFunction {

    public AggregateFunction(String name, int sqlType, int minArgs, int maxArgs) {
        super(name, sqlType, minArgs, maxArgs);
    }

    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] values) throws Exception {
        List<Object> present = new ArrayList<Object>();
        for (Object value : values) {
            if (!isNull(value) && !(value instanceof Object[] && hasNull((Object[]) value))) {
                present.add(value);
            }
        }
        switch (getName()) {
            case "COUNT":
                return (long) present.size();
            case "COUNT_DISTINCT":
                Set<Object> keys = new HashSet<Object>();
                for (Object value : present) {
                    keys.add(ExpressionEvaluator.keyOf(value, ctx.isCaseSensitive()));
                }
                return (long) keys.size();
            case "SUM":
                return sum(present);
            case "AVG":
                return present.isEmpty() ? null : toNumber(sum(present)).doubleValue() / present.size();
            default:
                Object best = null;
                for (Object value : present) {
                    int order = best == null ? 0 : ExpressionEvaluator.compareValues(value, best, ctx.isCaseSensitive());
                    if (best == null || (getName().equals("MIN") ? order < 0 : order > 0)) {
                        best = value;
                    }
                }
                return best;
        }
    }

    private static boolean hasNull(Object[] row) {
        for (Object value : row) {
            if (value == null) {
                return true;
            }
        }
        return false;
    }

    // Whole numbers add up to a Long (a BigDecimal past its range), decimals to a BigDecimal, floats to a Double.
    private static Object sum(List<Object> values) throws Exception {
        if (values.isEmpty()) {
            return null;
        }
        BigDecimal total = BigDecimal.ZERO;
        double floats = 0;
        boolean isFloat = false;
        boolean whole = true;
        for (Object value : values) {
            Number number = toNumber(value);
            if (number instanceof Double || number instanceof Float) {
                isFloat = true;
                floats += number.doubleValue();
            } else {
                whole &= !(number instanceof BigDecimal);
                total = total.add(new BigDecimal(number.toString()));
            }
        }
        if (isFloat) {
            return floats + total.doubleValue();
        }
        if (whole) {
            BigInteger integer = total.toBigInteger();
            return integer.bitLength() < 64 ? (Object) integer.longValue() : total;
        }
        return total;
    }
}
