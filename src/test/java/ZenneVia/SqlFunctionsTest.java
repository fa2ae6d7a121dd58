/*
 * Builds FunctionCall trees from literals, resolves them with FunctionResolver and evaluates them
 * against a stub ExecutionContext whose only state is the constants map and case-insensitive
 * comparison. eval() also asserts that the resolved function can be pre-evaluated, since all its
 * arguments are literals; aggregates are instead passed their column values as an array. fails()
 * checks an error by a fragment of its message, whether resolve or evaluate throws.
 */
package ZenneVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The SQL functions through the resolver, by name, with literal arguments; one error path per group. */
class SqlFunctionsTest {
    private final FunctionResolver resolver = new FunctionResolver();
    /**
     * Read by MYSQL_SYSTEM_VARIABLE; filled in aggregatesAndResolver.
     */
    private final Map<String, Object> constants = new HashMap<String, Object>();
    private final ExecutionContext ctx = new ExecutionContext() {
        public Map<String, Object> getConstants() { return constants; }
        // Comparisons ignore case, which is why COUNT_DISTINCT counts "a" and "A" as one value.
        public boolean isCaseSensitive() { return false; }
    };

    private static SqlExpression lit(Object v) {
        // A Number becomes a NUMBER literal from its toString text; anything else is cast to
        // String.
        return v instanceof Number ? new SqlLiteral(DataType.NUMBER, v.toString()) : new SqlLiteral(DataType.STRING, (String) v);
    }

    private static FunctionCall call(String name, Object... args) {
        ArgList<SqlExpression> list = new ArgList<SqlExpression>();
        for (Object a : args) {
            // Expressions that are already built pass through unchanged, so calls can be nested,
            // as with EXPR inside EXPR.
            list.add(a instanceof SqlExpression ? (SqlExpression) a : lit(a));
        }
        return new FunctionCall(name, list);
    }

    private Object eval(String name, Object... args) throws Exception {
        FunctionEvaluator e = resolver.resolve(call(name, args));
        assertTrue(e.canPreEvaluate(), name);
        return e.evaluate(ctx, null);
    }

    private void fails(String message, String name, Object... args) {
        // Both resolve and evaluate are inside the lambda, so an error from either one counts.
        Exception e = assertThrows(Exception.class, () -> resolver.resolve(call(name, args)).evaluate(ctx, null));
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    @Test
    void math() throws Exception {
        assertEquals(Math.PI, eval("pi"));
        assertEquals(0.0, eval("SIN", 0));
        assertEquals(4.0, eval("SQRT", 16));
        // The square root of a negative number gives null, not NaN.
        assertNull(eval("SQRT", -1));
        assertEquals(9.0, eval("SQUARE", 3));
        // Integer arguments keep integer results here (-1, -5), while SQRT and SQUARE return
        // doubles.
        assertEquals(-1, eval("SIGN", -5));
        assertEquals(-5, eval("NEGATE", 5));
        // EXPR takes the operator first, then its operands: 3 * 5 = 15, then 2 + 15 = 17.
        assertEquals(17, eval("EXPR", "+", 2, call("EXPR", "*", 3, 5)));
        assertEquals(23, resolver.resolve(new BinaryExpression(Operator.PLUS, lit(20), lit(3))).evaluate(ctx, null));
        // A NULL operand makes the result null.
        assertNull(eval("EXPR", "-", 1, new SqlLiteral(DataType.NULL, null)));
        // The DOUBLE result type is reported without evaluating the function.
        assertEquals(java.sql.Types.DOUBLE, resolver.resolve(call("SQRT", 4)).getResultType(ctx).typeCode);
        fails("takes 1 argument(s), but 0 were given", "SQRT");
        fails("Invalid dataTypes for Function NEGATE", "NEGATE", "x");
        fails("Divide by zero", "EXPR", "/", 1, 0);
    }

    @Test
    void strings() throws Exception {
        assertEquals("ABC", eval("UPPER", "abc"));
        assertEquals("abc", eval("LOWER", "ABC"));
        assertEquals("J250", eval("SOUNDEX", "Jackson"));
        // Pfister and Ashcraft test the standard Soundex rules for a letter sharing the first
        // letter's code and for h or w between letters with the same code.
        assertEquals("P236", eval("SOUNDEX", "Pfister"));
        assertEquals("A261", eval("SOUNDEX", "Ashcraft"));
        // The 1-based start 2 removes the three characters "bcd" and inserts "XY".
        assertEquals("aXYef", eval("STUFF", "abcdef", 2, 3, "XY"));
        // The name is bracketed and its ']' is doubled.
        assertEquals("[a]]b]", eval("QUOTENAME", "a]b"));
        // A third argument of 1 ignores case and gives 0; with 0 case counts and the result is 1.
        assertEquals(0, eval("STRING_COMPARE", "abc", "ABC", 1));
        assertEquals(1, eval("STRING_COMPARE", "abc", "ABC", 0));
        // POSITION is 1-based and ignores case, so "C" is found at 3.
        assertEquals(3, eval("POSITION", "C", "abcd"));
        assertEquals(1, eval("STARTSWITH", "Hello", "he"));
        assertArrayEquals(new byte[] {104, 105}, (byte[]) eval("TEXT_ENCODE", "hi", "UTF-8"));
        assertEquals("ab", eval("EXPR", "||", "a", "b"));
        fails("takes 1 argument(s), but 2 were given", "UPPER", "a", "b");
        fails("integer for the start position", "STUFF", "abc", "x", 1, "y");
    }

    @Test
    void dates() throws Exception {
        String d = "2024-03-05 10:20:30";
        assertEquals(2024, eval("YEAR", d));
        assertEquals(30, eval("SECOND", d));
        // WEEK returns 10 and DATEPART('WEEK') returns 9 for this same date.
        assertEquals(10, eval("WEEK", d));
        assertEquals(1, eval("DATEPART", "QUARTER", d));
        // Part names are matched regardless of case.
        assertEquals(20, eval("DATEPART", "minute", d));
        assertEquals(9, eval("DATEPART", "WEEK", d));
        assertEquals(2021, ((DateParser) eval("STRTODATE", "31/12/2021", "dd/MM/yyyy")).getYear());
        assertNotNull(eval("SYSUTCDATETIME"));
        fails("takes 1 argument(s), but 0 were given", "YEAR");
        fails("'FORTNIGHT' value for parameter part", "DATEPART", "FORTNIGHT", d);
    }

    @Test
    void json() throws Exception {
        assertEquals(1.0, eval("JSON_MIN", "[3, 1, 2]", "$"));
        // [x] goes over every element of g, so s takes 5 and 2, giving a minimum of 2.0; an empty
        // array gives null.
        assertEquals(2.0, eval("JSON_MIN", "{\"g\": [{\"s\": 5}, {\"s\": 2}]}", "$.g[x].s"));
        assertNull(eval("JSON_MIN", "[]", "$"));
        fails("takes 2 argument(s), but 1 were given", "JSON_MIN", "[1]");
        fails("The value x is not a numeric", "JSON_MIN", "[1, \"x\"]", "$");
    }

    @Test
    void aggregatesAndResolver() throws Exception {
        FunctionEvaluator sum = resolver.resolve(call("sum", new ColumnRef("x")));
        assertTrue(sum.getInfo(ctx).isAggregate());
        // An aggregate cannot be pre-evaluated; it takes the column values and skips nulls, so SUM
        // is 6 and COUNT is 2, both as longs.
        assertFalse(sum.canPreEvaluate());
        assertEquals(6L, sum.evaluate(ctx, new Object[] {1, null, 5}));
        assertEquals(2L, resolver.resolve(call("COUNT", new ColumnRef("x"))).evaluate(ctx, new Object[] {1, null, 5}));
        assertEquals(2L, resolver.resolve(call("COUNT_DISTINCT", new ColumnRef("x"))).evaluate(ctx, new Object[] {"a", "A", "b"}));
        // AVG returns a double: (1 + 5) / 2 = 3.0.
        assertEquals(3.0, resolver.resolve(call("AVG", new ColumnRef("x"))).evaluate(ctx, new Object[] {1, 5}));
        assertEquals("b", resolver.resolve(call("MAX", new ColumnRef("x"))).evaluate(ctx, new Object[] {"a", "b", null}));
        // With no values, MIN returns null.
        assertNull(resolver.resolve(call("MIN", new ColumnRef("x"))).evaluate(ctx, new Object[0]));
        assertTrue(resolver.resolve(call("_ROW_NUMBER_")).getInfo(ctx).isVolatile());
        constants.put("@@version", "8.0");
        // The name VERSION is found under the constant key @@version.
        assertEquals("8.0", eval("MYSQL_SYSTEM_VARIABLE", "VERSION", "SESSION"));
        // An unknown name is only rejected once getInfo is called.
        assertThrows(Exception.class, () -> resolver.resolve(call("NO_SUCH_FN")).getInfo(ctx));
    }
}
