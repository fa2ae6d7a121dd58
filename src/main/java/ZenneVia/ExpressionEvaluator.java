/*
 * evaluate dispatches on the kind of node and hands any condition to test, which works in
 * three-valued logic and reaches the value comparisons through compare, in and list; the ordering
 * and equality tests all end in compareValues. Each binary-operator or function node is resolved
 * to a FunctionEvaluator once and kept in the evaluators map, so one instance can be reused for
 * every row of a query. Column reads and subqueries go to the QueryExecutor along with the current
 * scope, so correlated subqueries see the outer row. Aggregates evaluate their arguments again for
 * each row of the scope's group. The static helpers keep no state and can be called without an
 * instance.
 */
package ZenneVia;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Evaluates the expressions and conditions of a query against a row (EvalScope). Values are Java objects
 * (String, Integer, Long, BigDecimal, Double, Boolean, DateParser, ...; null is SQL NULL); a condition
 * gives TRUE, FALSE or null for unknown, with the SQL rules for NULL. Functions are evaluated through the
 * connection's FunctionResolver, aggregates over the rows of the scope's group.
 */
public class ExpressionEvaluator {
    /**
     * Reads the value of a ColumnRef from the scope's row and runs subqueries, which get the
     * current scope as their enclosing one.
     */
    private final QueryExecutor executor;
    /**
     * Passed to every FunctionEvaluator call; its case sensitivity also rules LIKE, IN, the value
     * comparisons and the DISTINCT keys.
     */
    private final ExecutionContext context;
    private final FunctionResolver resolver;
    /**
     * Keyed by node identity, not by equals, so two equal-looking calls in different places of a
     * query each keep their own evaluator, and a node that has resolved is not resolved again for
     * later rows.
     */
    private final Map<SqlExpression, FunctionEvaluator> evaluators =
            new IdentityHashMap<SqlExpression, FunctionEvaluator>();

    ExpressionEvaluator(QueryExecutor executor, ExecutionContext context, FunctionResolver resolver) {
        this.executor = executor;
        this.context = context;
        this.resolver = resolver;
    }

    public Object evaluate(SqlExpression e, EvalScope scope) throws Exception {
        // Conditions are checked first because they are expressions too; they yield Boolean or
        // null and never reach the error at the end.
        if (e instanceof Condition) {
            return test(e, scope);
        } else if (e instanceof SqlLiteral) {
            return FunctionEvaluator.valueOf((SqlLiteral) e);
        } else if (e instanceof ColumnRef) {
            SqlExpression defined = e.getExpression();
            // A column that carries its own expression is computed from that expression instead of
            // being read from the row.
            return defined != null ? evaluate(defined, scope) : executor.column((ColumnRef) e, scope);
        } else if (e instanceof NamedFunction) {
            return evaluate(e.getExpression(), scope);
        } else if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            // The operator goes in as the first argument, so the evaluator gets [operator, left,
            // right]; both operands are evaluated first, with no short-circuit.
            Object[] values = { b.getOperator(), evaluate(b.getLeft(), scope), evaluate(b.getRight(), scope) };
            return evaluator(e).evaluate(context, values);
        } else if (e instanceof FunctionCall) {
            return call((FunctionCall) e, scope);
        } else if (e instanceof SubqueryExpression) {
            // Both subquery forms go through scalar, so each must give at most one row.
            return scalar(((SubqueryExpression) e).getOperand().getQuery(), scope);
        } else if (e instanceof SubqueryValue) {
            return scalar(((SubqueryValue) e).getQuery(), scope);
        }
        // Any other kind of node fails here with a ProcedureException.
        throw ErrorFactory.create("The expression {0} cannot be evaluated.", e);
    }

    // TRUE, FALSE or null (unknown)
    public Boolean test(SqlExpression c, EvalScope scope) throws Exception {
        // Three-valued AND/OR, where any operator other than And acts as OR.
        if (c instanceof BinaryCondition) {
            BinaryCondition b = (BinaryCondition) c;
            boolean and = b.getOperator() == LogicalOperator.And;
            Boolean left = test(b.getLeft(), scope);
            // A side that alone decides the result returns at once: for AND a left FALSE returns
            // FALSE without the right side being evaluated, and for OR a left TRUE returns TRUE
            // the same way.
            if (left != null && left != and) {
                return left;
            }
            Boolean right = test(b.getRight(), scope);
            if (right != null && right != and) {
                return right;
            }
            // If neither side decided it, any unknown makes the result unknown. For example, null
            // AND TRUE gives null, while null AND FALSE already returned FALSE above.
            return left == null || right == null ? null : and;
        } else if (c instanceof NotCondition) {
            return not(test(((NotCondition) c).getOperand(), scope));
        } else if (c instanceof ExistsExpression) {
            // EXISTS is TRUE when the subquery gives any row and is never unknown.
            return !executor.subquery(((ExistsExpression) c).getSubquery(), scope).data.isEmpty();
        } else if (c instanceof ComparisonCondition) {
            return compare((ComparisonCondition) c, scope);
        } else if (c instanceof Condition) {
            throw ErrorFactory.create("The condition {0} cannot be evaluated.", c);
        }
        // A plain expression used as a condition, such as a column, is evaluated and converted; a
        // non-null value that is not a boolean throws.
        return toBoolean(evaluate(c, scope));
    }

    private Boolean compare(ComparisonCondition c, EvalScope scope) throws Exception {
        // The left side is evaluated once before the switch, so IS NULL and IS NOT NULL are never
        // unknown.
        Object left = evaluate(c.getLeft(), scope);
        SqlExpression right = c.getRight();
        switch (c.getOperator()) {
            case IS_NULL:
                return left == null;
            case IS_NOT_NULL:
                return left != null;
            case IN:
                return in(left, right, scope);
            case NOT_IN:
                return not(in(left, right, scope));
            case BETWEEN:
            case NOT_BETWEEN:
                // The right side of BETWEEN is a two-item array, low then high. For example, 5
                // BETWEEN 1 AND null gives null (low TRUE, high unknown), while 5 BETWEEN 6 AND
                // null gives FALSE because one false bound decides. NOT BETWEEN negates that, and
                // unknown stays unknown.
                SqlExpression[] bounds = ((ArrayExpression) right).getItems();
                Boolean low = compare(left, ComparisonOperator.GREATER_EQUAL, evaluate(bounds[0], scope));
                Boolean high = compare(left, ComparisonOperator.LESS_EQUAL, evaluate(bounds[1], scope));
                Boolean between = Boolean.FALSE.equals(low) || Boolean.FALSE.equals(high) ? Boolean.FALSE
                        : low == null || high == null ? null : Boolean.TRUE;
                return c.getOperator() == ComparisonOperator.BETWEEN ? between : not(between);
            case LIKE:
            case NOT_LIKE:
                Object pattern = evaluate(right, scope);
                Object escape = c.getEscape() == null ? null : evaluate(c.getEscape(), scope);
                // The escape is evaluated before this check, but only a null text or pattern makes
                // LIKE unknown.
                if (left == null || pattern == null) {
                    return null;
                }
                boolean like = like(Values.toText(left, ""), Values.toText(pattern, ""), Values.toText(escape, null),
                        context.isCaseSensitive());
                // Comparing to the operator flips the match for NOT LIKE.
                return like == (c.getOperator() == ComparisonOperator.LIKE);
            default:
                if (c.getQuantifier() == null) {
                    return compare(left, c.getOperator(), evaluate(right, scope));
                }
                // x op ALL (SELECT ...), x op ANY|SOME (SELECT ...)
                boolean all = c.getQuantifier().equals("ALL");
                boolean unknown = false;
                for (Object value : list(right, scope)) {
                    Boolean r = compare(left, c.getOperator(), value);
                    if (r == null) {
                        unknown = true;
                    } else if (r != all) {
                        return r;
                    }
                }
                return unknown ? null : all;
        }
    }

    private Boolean in(Object left, SqlExpression right, EvalScope scope) throws Exception {
        List<Object> values = list(right, scope);
        // An empty list gives FALSE even for a null left side; only then does a null left side
        // give unknown.
        if (values.isEmpty()) {
            return Boolean.FALSE;
        }
        if (left == null) {
            return null;
        }
        boolean unknown = false;
        for (Object value : values) {
            if (value == null) {
                unknown = true;
            } else if (compareValues(left, value, context.isCaseSensitive()) == 0) {
                return Boolean.TRUE;
            }
        }
        return unknown ? null : Boolean.FALSE;
    }

    // the values of an IN list, or the first column of a subquery
    private List<Object> list(SqlExpression right, EvalScope scope) throws Exception {
        // A subquery contributes the first column of each row, an array its evaluated items, and
        // any other expression becomes a one-item list.
        List<Object> values = new ArrayList<Object>();
        if (right instanceof SubqueryExpression) {
            for (Object[] row : executor.subquery(((SubqueryExpression) right).getOperand().getQuery(), scope).data) {
                values.add(row[0]);
            }
        } else if (right instanceof ArrayExpression) {
            for (SqlExpression item : ((ArrayExpression) right).getItems()) {
                values.add(evaluate(item, scope));
            }
        } else {
            values.add(evaluate(right, scope));
        }
        return values;
    }

    private Boolean compare(Object left, ComparisonOperator op, Object right) {
        // A null on either side makes every operator unknown.
        if (left == null || right == null) {
            return null;
        }
        int order = compareValues(left, right, context.isCaseSensitive());
        switch (op) {
            case EQUAL:
                return order == 0;
            case NOT_EQUAL:
                return order != 0;
            case LESS:
                return order < 0;
            case LESS_EQUAL:
                return order <= 0;
            case GREATER:
                return order > 0;
            // The default branch covers GREATER_EQUAL and any other operator that reaches here.
            default:
                return order >= 0;
        }
    }

    private Object call(FunctionCall f, EvalScope scope) throws Exception {
        // The evaluator is resolved before anything else, so a call the resolver does not know
        // fails here.
        FunctionEvaluator function = evaluator(f);
        if (isAggregate(f)) {
            return aggregate(f, function, scope);
        }
        // DISTINCT is parsed as a call that wraps aggregate arguments, so it is rejected on its
        // own.
        if (f.getName().equalsIgnoreCase("DISTINCT")) {
            throw ErrorFactory.create("DISTINCT is allowed only in the arguments of an aggregate.");
        }
        Object[] values = new Object[f.getArguments().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = evaluate(f.getArguments().get(i), scope);
        }
        return function.evaluate(context, values);
    }

    // an aggregate gets one element per row of the group (see AggregateFunction); DISTINCT drops repeated ones
    private Object aggregate(FunctionCall f, FunctionEvaluator function, EvalScope scope) throws Exception {
        // Needs the rows of a group, so it fails when the scope is null or the query does not
        // group.
        if (scope == null || scope.group == null) {
            throw ErrorFactory.create("The aggregate {0} is not allowed here.", f);
        }
        List<SqlExpression> args = f.getArguments();
        // COUNT(DISTINCT x) arrives as one argument that is a DISTINCT call; its own arguments are
        // the real ones.
        boolean distinct = args.size() == 1 && args.get(0) instanceof FunctionCall
                && args.get(0).getName().equalsIgnoreCase("DISTINCT");
        if (distinct) {
            args = ((FunctionCall) args.get(0)).getArguments();
        }
        // No argument or a single SelectItem (as in COUNT(*)) makes each row count as TRUE, so the
        // function sees one non-null element per row.
        boolean star = args.isEmpty() || (args.size() == 1 && args.get(0) instanceof SelectItem);
        List<Object> values = new ArrayList<Object>();
        Set<Object> seen = new HashSet<Object>();
        for (Object[] row : scope.group) {
            EvalScope rowScope = scope.withRow(row);
            Object value;
            if (star) {
                value = Boolean.TRUE;
            } else if (args.size() == 1) {
                value = evaluate(args.get(0), rowScope);
            } else {
                // Several arguments form one Object[] tuple per row; keyOf turns it into a list so
                // that DISTINCT compares the tuples element by element.
                Object[] tuple = new Object[args.size()];
                for (int i = 0; i < tuple.length; i++) {
                    tuple[i] = evaluate(args.get(i), rowScope);
                }
                value = tuple;
            }
            // seen holds keys, not values, so under DISTINCT an Integer 1 and a Double 1.0 count
            // once (both keys are BigDecimal 1), and so does null.
            if (!distinct || seen.add(keyOf(value, context.isCaseSensitive()))) {
                values.add(value);
            }
        }
        return function.evaluate(context, values.toArray());
    }

    // the value of a scalar subquery: its only row's first column, null without rows
    private Object scalar(QueryBlock query, EvalScope scope) throws Exception {
        // The subquery runs with this scope as its enclosing one, so it can read the outer row.
        List<Object[]> rows = executor.subquery(query, scope).data;
        if (rows.size() > 1) {
            throw ErrorFactory.create("The subquery returned more than one row where one value is expected.");
        }
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    /**
     * Resolves through the resolver on the first use of a node and reads the cache after that.
     */
    FunctionEvaluator evaluator(SqlExpression call) throws Exception {
        FunctionEvaluator e = evaluators.get(call);
        if (e == null) {
            e = resolver.resolve(call);
            evaluators.put(call, e);
        }
        return e;
    }

    boolean isAggregate(FunctionCall f) throws Exception {
        // A call the resolver can't resolve counts as non-aggregate, so containsAggregate does not
        // fail on it; the error comes when call resolves it again.
        try {
            return evaluator(f).getInfo(context).isAggregate();
        } catch (ProcedureException unknownFunction) {
            return false;
        }
    }

    // true when the expression calls an aggregate outside its subqueries
    boolean containsAggregate(SqlExpression e) throws Exception {
        // A one-element array, so the anonymous visitor can set the flag.
        final boolean[] found = { false };
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode node) {
                return false;
            }

            @Override
            protected SqlExpression rewriteNode(SqlExpression x) throws Exception {
                if (x instanceof FunctionCall && isAggregate((FunctionCall) x)) {
                    // Returning here without going into the aggregate's arguments ends the search
                    // on this branch, since one aggregate is enough.
                    found[0] = true;
                    return x;
                }
                return super.rewriteNode(x);
            }
        }.rewriteNode(e);
        return found[0];
    }

    private static Boolean not(Boolean b) {
        // Unknown stays unknown.
        return b == null ? null : !b;
    }

    private static Boolean toBoolean(Object value) throws ProcedureException {
        // A null value gives unknown, while a non-null value that asBoolean cannot read, such as
        // 'maybe', throws.
        Boolean b = asBoolean(value);
        if (b == null && value != null) {
            throw ErrorFactory.create("The value '{0}' is not a boolean.", Values.toText(value, ""));
        }
        return b;
    }

    static boolean like(String text, String pattern, String escape, boolean caseSensitive) {
        // Builds a regex from the pattern: % becomes .*, _ becomes . and every other char is
        // quoted. For example, the pattern a\_% with the escape \ matches a_b but not ab.
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // Only an escape of exactly one char counts, and an escape at the very end of the
            // pattern is read like any other char.
            if (escape != null && escape.length() == 1 && ch == escape.charAt(0) && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        // DOTALL lets % and _ match line breaks too, and matches() needs the whole text to match.
        int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }

    /**
     * The order of two non-null values: numbers by value, dates by time, booleans false first; text read as
     * the type of the other value when it can be, else both compared as text.
     */
    static int compareValues(Object a, Object b, boolean caseSensitive) {
        // The checks run in this order: boolean first, then number, then date. For example, 1
        // against true compares as booleans. A side that does not convert falls through to the
        // text comparison.
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = asBoolean(a);
            Boolean y = asBoolean(b);
            if (x != null && y != null) {
                return Boolean.compare(x, y);
            }
        } else if (a instanceof Number || b instanceof Number) {
            // Text is read as a number here. For example, '10' against 9 gives a positive result,
            // while as text "10" sorts before "9".
            Number x = asNumber(a);
            Number y = asNumber(b);
            if (x != null && y != null) {
                // A float or double on either side compares as double; otherwise BigDecimal keeps
                // it exact, which tells Long.MAX_VALUE and Long.MAX_VALUE - 1 apart where doubles
                // would not.
                if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
                    return Double.compare(x.doubleValue(), y.doubleValue());
                }
                return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
            }
        } else if (isDate(a) || isDate(b)) {
            DateParser x = asDate(a);
            DateParser y = asDate(b);
            if (x != null && y != null) {
                return Long.compare(x.getMillis(), y.getMillis());
            }
        }
        // The last argument of StringUtils.compare is the negation of caseSensitive.
        return StringUtils.compare(Values.toText(a, ""), Values.toText(b, ""), !caseSensitive);
    }

    // the value rows are grouped and told apart by (GROUP BY, DISTINCT, UNION, COUNT_DISTINCT): equal values give equal keys
    static Object keyOf(Object value, boolean caseSensitive) {
        // A tuple becomes a list of the keys of its items, and list equality then compares them
        // element by element.
        if (value instanceof Object[]) {
            List<Object> key = new ArrayList<Object>();
            for (Object item : (Object[]) value) {
                key.add(keyOf(item, caseSensitive));
            }
            return key;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // A finite double goes through BigDecimal.valueOf so that 1.0 and the Integer 1 get
            // the same key; NaN and infinities stay Double because BigDecimal cannot hold them.
            return Double.isNaN(d) || Double.isInfinite(d) ? (Object) d : keyOf(BigDecimal.valueOf(d), caseSensitive);
        }
        if (value instanceof Number) {
            BigDecimal d = new BigDecimal(value.toString());
            // BigDecimal.equals compares scale as well, so trailing zeros are stripped (1.50 and
            // 1.5 agree) and every zero maps to BigDecimal.ZERO.
            return d.signum() == 0 ? BigDecimal.ZERO : d.stripTrailingZeros();
        }
        if (isDate(value)) {
            // Dates key by milliseconds, so a Date and a DateParser of the same instant group
            // together.
            return asDate(value).getMillis();
        }
        if (value instanceof byte[]) {
            // Arrays compare by identity, while a ByteBuffer compares by content.
            return ByteBuffer.wrap((byte[]) value);
        }
        if (value instanceof String || value instanceof char[]) {
            String text = Values.toText(value, "");
            // Without case sensitivity, 'ABC' and 'abc' give one key.
            return caseSensitive ? text : text.toLowerCase();
        }
        // Any other value, null included, is its own key.
        return value;
    }

    private static boolean isDate(Object value) {
        return value instanceof DateParser || value instanceof java.util.Date;
    }

    private static Boolean asBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any nonzero number reads as true.
            return new BigDecimal(value.toString()).signum() != 0;
        }
        String text = Values.toText(value, "");
        boolean b = StringUtils.toBoolean(text, false);
        // Text reads as a boolean only when StringUtils.toBoolean gives the same answer with
        // default false and with default true, so the answer does not rest on the default;
        // otherwise the result is null.
        return b == StringUtils.toBoolean(text, true) ? b : null;
    }

    private static Number asNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            // The text is trimmed first, so ' 42 ' reads as 42, and text that does not parse gives
            // null.
            return new BigDecimal(Values.toText(value, "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static DateParser asDate(Object value) {
        if (value instanceof String) {
            return DateParser.parse((String) value, false, false);
        }
        return Values.toDateParser(value, null);
    }

    /** The literal value of a Java value, as the parameters are bound and constants pre-evaluated. */
    static TypedValue toTypedValue(Object value) {
        if (value == null) {
            return new TypedValue(DataType.NULL, null);
        } else if (value instanceof BigDecimal) {
            // toPlainString keeps the exponent out, so 1E+3 is passed as 1000.
            return new TypedValue(DataType.NUMBER, ((BigDecimal) value).toPlainString());
        } else if (value instanceof Number) {
            return new TypedValue(DataType.NUMBER, value);
        } else if (value instanceof Boolean) {
            return new TypedValue(DataType.BOOLEAN, value);
        } else if (isDate(value)) {
            return new TypedValue(DataType.DATETIME, Values.toDateParser(value, null));
        }
        // Any other value is taken as a string, and char[] is turned into a String.
        return new TypedValue(DataType.STRING, value instanceof char[] ? new String((char[]) value) : value);
    }

    /** The tests of a condition that must all hold: the operands of its top-level ANDs. */
    static List<SqlExpression> conjuncts(SqlExpression condition) {
        List<SqlExpression> tests = new ArrayList<SqlExpression>();
        // Nested ANDs are flattened left to right, other operators stay whole, and null gives an
        // empty list. For example, (a AND b) AND (c OR d) gives [a, b, c OR d].
        if (condition instanceof BinaryCondition
                && ((BinaryCondition) condition).getOperator() == LogicalOperator.And) {
            tests.addAll(conjuncts(((BinaryCondition) condition).getLeft()));
            tests.addAll(conjuncts(((BinaryCondition) condition).getRight()));
        } else if (condition != null) {
            tests.add(condition);
        }
        return tests;
    }

    /** The column of a "column = value" or "column IN (values)" test with literal values, else null. */
    static ColumnRef keyTest(SqlExpression test) {
        if (!(test instanceof ComparisonCondition)) {
            return null;
        }
        ComparisonCondition c = (ComparisonCondition) test;
        SqlExpression right = c.getRight();
        // For example, x = 5 and x IN (1, 2) give x, while x IN (1, y) and 5 = x give null: the
        // column must be on the left, be a plain column (not one with its own expression), and
        // every value must be a literal.
        boolean values = c.getOperator() == ComparisonOperator.EQUAL ? right instanceof SqlLiteral
                : c.getOperator() == ComparisonOperator.IN && right instanceof ArrayExpression
                        && allLiterals(((ArrayExpression) right).getItems());
        return values && c.getLeft() instanceof ColumnRef && c.getLeft().getExpression() == null
                ? (ColumnRef) c.getLeft() : null;
    }

    static boolean allLiterals(SqlExpression[] items) {
        // An empty array gives true, as allMatch does on an empty stream.
        return Arrays.stream(items).allMatch(i -> i instanceof SqlLiteral);
    }
}
