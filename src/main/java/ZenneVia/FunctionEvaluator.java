package ZenneVia;

import java.sql.Types;
import java.util.List;

/**
 * Evaluates one call of a SQL function (FunctionResolver.resolve gives it).
 * evaluate(ctx, null) evaluates the call's arguments itself, which must then be constants (literals or calls
 * of constants); the executor passes the values of the arguments instead: for a scalar one value per
 * argument, for an aggregate one element per row of the group (see AggregateFunction).
 */
public class FunctionEvaluator {
    protected final FunctionResolver resolver;
    protected final String name;
    protected final SqlFunction function;
    protected final List<SqlExpression> arguments;

    public FunctionEvaluator(FunctionResolver resolver, String name, SqlFunction function, List<SqlExpression> arguments) {
        this.resolver = resolver;
        this.name = name;
        this.function = function;
        this.arguments = arguments;
    }

    public FunctionInfo getInfo(ExecutionContext ctx) throws Exception {
        return new FunctionInfo(known().isAggregate(), !function.isDeterministic());
    }

    /** True when the call gives the same value whatever the rows: a known, deterministic scalar of constants. */
    public boolean canPreEvaluate() throws Exception {
        if (function == null || function.isAggregate() || !function.isDeterministic()) {
            return false;
        }
        for (SqlExpression argument : arguments) {
            if (!isLiteral(argument) && !(isCall(argument) && resolver.resolve(argument).canPreEvaluate())) {
                return false;
            }
        }
        return true;
    }

    public Object evaluate(ExecutionContext ctx, Object[] values) throws Exception {
        known().checkArgs(new Object[arguments.size()]);
        if (values == null) {
            if (function.isAggregate()) {
                throw ErrorFactory.create("The aggregate {0} needs the rows of a group.", name);
            }
            values = new Object[arguments.size()];
            for (int i = 0; i < values.length; i++) {
                SqlExpression argument = arguments.get(i);
                if (isLiteral(argument)) {
                    values[i] = valueOf((SqlLiteral) argument);
                } else if (isCall(argument)) {
                    values[i] = resolver.resolve(argument).evaluate(ctx, null);
                } else {
                    throw ErrorFactory.create("The argument {0} of {1} is not a constant.", argument, name);
                }
            }
        }
        return function.evaluate(ctx, values);
    }

    /** The type of the value: that of the value of a constant call, else Types.OTHER (decided by the values). */
    public TypeDescriptor getResultType(ExecutionContext ctx) throws Exception {
        known();
        return new TypeDescriptor(canPreEvaluate() ? typeOf(evaluate(ctx, null)) : Types.OTHER);
    }

    protected SqlFunction known() throws Exception {
        if (function == null) {
            throw ErrorFactory.create("The function {0} is not supported.", name);
        }
        return function;
    }

    /**
     * The Java value of a literal: NUMBER text gives an Integer, Long, BigDecimal or (with an exponent) a Double,
     * DATETIME a DateParser, BOOLEAN a Boolean, NULL null, STRING the text.
     */
    static Object valueOf(SqlLiteral literal) throws Exception {
        TypedValue value = literal.getValue();
        Object raw = value == null ? null : value.getValue();
        if (raw == null || !(raw instanceof String) || value.getDataType() == DataType.STRING) {
            return raw;
        }
        String text = ((String) raw).trim();
        switch (value.getDataType()) {
            case NUMBER:
                if (text.contains("e") || text.contains("E")) {
                    return Double.valueOf(text);
                }
                Number number = SqlFunction.toNumber(text);
                return number instanceof Long && (Long) number == ((Long) number).intValue() ? (Object) ((Long) number).intValue() : number;
            case DATETIME:
                return Values.toDateParser(text, null);
            case BOOLEAN:
                return StringUtils.toBoolean(text, false);
            case NULL:
                return null;
            default:
                return raw;
        }
    }

    // A literal (a parameter is not: its value may change from one execution to the next).
    private static boolean isLiteral(SqlExpression argument) {
        return argument instanceof SqlLiteral && !((SqlLiteral) argument).isParameter();
    }

    private static boolean isCall(Object argument) {
        return argument instanceof FunctionCall || argument instanceof BinaryExpression || argument instanceof NamedFunction;
    }

    // The java.sql.Types code of a value.
    static int typeOf(Object value) {
        if (value == null) {
            return Types.NULL;
        } else if (value instanceof String || value instanceof char[]) {
            return Types.VARCHAR;
        } else if (value instanceof Integer) {
            return Types.INTEGER;
        } else if (value instanceof Short) {
            return Types.SMALLINT;
        } else if (value instanceof Long) {
            return Types.BIGINT;
        } else if (value instanceof Float) {
            return Types.REAL;
        } else if (value instanceof Double) {
            return Types.DOUBLE;
        } else if (value instanceof Number) {
            return Types.DECIMAL;
        } else if (value instanceof Boolean) {
            return Types.BOOLEAN;
        } else if (value instanceof DateParser || value instanceof java.util.Date) {
            return Types.TIMESTAMP;
        } else if (value instanceof byte[]) {
            return Types.VARBINARY;
        }
        return Types.JAVA_OBJECT;
    }
}
