/*
 * Holds a registry of the built-in SqlFunction objects keyed by name and maps each call node of a
 * statement to an evaluator. resolve unwraps named expressions, turns binary operators into calls
 * of EXPR, looks the name up and picks either a typed or a plain evaluator.
 */
package ZenneVia;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SQL functions by NAME (in any case), and the evaluators of the calls in a statement.
 */
public class FunctionResolver {
    /**
     * The comparator makes lookups ignore case, so count and COUNT find the same function.
     */
    private final Map<String, SqlFunction> functions = new TreeMap<String, SqlFunction>(String.CASE_INSENSITIVE_ORDER);

    public FunctionResolver() {
        SqlFunction[] all = {
            new PiFunction(), new SinFunction(), new SqrtFunction(), new SquareFunction(), new SignFunction(),
            new NegateFunction(), new UpperFunction(), new LowerFunction(), new SoundexFunction(),
            new StartsWithFunction(), new StuffFunction(), new StringCompareFunction(), new QuoteNameFunction(),
            new TextEncodeFunction(), new YearFunction(), new WeekFunction(), new SecondFunction(),
            new SysUtcDateTimeFunction(), new StrToDateFunction(), new JsonMinFunction(), new RowNumberFunction(),
            new ExprFunction(), new DatePartFunction(), new PositionFunction(), new SystemVariableFunction(),
            new AggregateFunction("COUNT", Types.BIGINT, 0, 1),
            new AggregateFunction("COUNT_DISTINCT", Types.BIGINT, 1, Integer.MAX_VALUE),
            new AggregateFunction("SUM", SqlFunction.VALUE_TYPE, 1, 1),
            new AggregateFunction("AVG", Types.DOUBLE, 1, 1),
            new AggregateFunction("MIN", SqlFunction.VALUE_TYPE, 1, 1),
            new AggregateFunction("MAX", SqlFunction.VALUE_TYPE, 1, 1),
        };
        for (SqlFunction function : all) {
            // Entries are keyed by getName(), so a later function with the same name replaces an
            // earlier one.
            functions.put(function.getName(), function);
        }
    }

    /**
     * The evaluator of a function call, of an operator (as EXPR) or of a named expression (its expression).
     * An unknown function gives an evaluator whose getInfo, evaluate and getResultType throw.
     */
    public FunctionEvaluator resolve(SqlExpression expr) throws Exception {
        if (expr instanceof NamedFunction) {
            return resolve(((NamedFunction) expr).getExpression());
        }
        String name;
        List<SqlExpression> arguments;
        if (expr instanceof BinaryExpression) {
            BinaryExpression binary = (BinaryExpression) expr;
            name = "EXPR";
            // An operator becomes EXPR with the operator as a leading STRING literal, so a + b
            // resolves as EXPR('+', a, b).
            arguments = Arrays.asList(new SqlLiteral(DataType.STRING, binary.getOperator()), binary.getLeft(),
                    binary.getRight());
        } else if (expr instanceof FunctionCall) {
            name = ((FunctionCall) expr).getName();
            arguments = ((FunctionCall) expr).getArguments();
        } else {
            throw ErrorFactory.create("The expression {0} is not a function call.", expr);
        }
        // An unknown name leaves function null; the plain evaluator's known() then makes getInfo,
        // evaluate and getResultType throw, and canPreEvaluate returns false.
        SqlFunction function = functions.get(name);
        // A function with a fixed SQL type, such as COUNT (BIGINT), gets a TypedFunctionEvaluator;
        // one reporting VALUE_TYPE, such as SUM, MIN or MAX, gets the plain one.
        if (function != null && function.getSqlType() != SqlFunction.VALUE_TYPE) {
            return new TypedFunctionEvaluator(this, name, function, arguments);
        }
        return new FunctionEvaluator(this, name, function, arguments);
    }
}
