package ZenneVia;

import java.math.BigDecimal;

/**
 * Base of the SQL functions the engine evaluates: a NAME, the java.sql.Types code of the result and the
 * number of arguments it takes. The FunctionResolver holds one instance of each under its NAME.
 */
public abstract class SqlFunction {
    // Result type of a function whose value has the type of its argument (NEGATE, MIN, MAX, EXPR, ...).
    public static final int VALUE_TYPE = -99;

    private final String name;
    private final int sqlType;
    private final int minArgs;
    private final int maxArgs;

    public SqlFunction(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    /** The value of the function for the values of its arguments. */
    public abstract Object evaluate(ExecutionContext ctx, Object[] args) throws Exception;

    /** False when the same arguments may give another value (the call is not evaluated before the query runs). */
    public boolean isDeterministic() {
        return true;
    }

    /** True for the functions over the rows of a group (COUNT, SUM, ...). */
    public boolean isAggregate() {
        return false;
    }

    /** Throws when the number of arguments is outside [minArgs, maxArgs]. */
    protected void checkArgs(Object[] args) throws Exception {
        int count = args == null ? 0 : args.length;
        if (count < minArgs || count > maxArgs) {
            String expected = minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs;
            throw ErrorFactory.create("The function {0} takes {1} argument(s), but {2} were given.", name, expected, count);
        }
    }

    /** Checks the number of arguments; with nullCheck, false when an argument is null (the result is then null). */
    protected boolean checkArgs(Object[] args, boolean nullCheck) throws Exception {
        checkArgs(args);
        if (nullCheck) {
            for (Object arg : args) {
                if (isNull(arg)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean isNull(Object value) {
        return value == null;
    }

    /** A double result; NaN or an infinity (e.g. SQRT(-1)) gives null. */
    protected Object toResult(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return null;
        }
        return Double.valueOf(value);
    }

    /** A number for arithmetic: numbers as they are, text as a Long when whole, else as a BigDecimal. */
    protected static Number toNumber(Object value) throws Exception {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        String text = Values.toText(value, "").trim();
        try {
            BigDecimal number = new BigDecimal(text);
            return number.scale() <= 0 && number.toBigInteger().bitLength() < 64 ? (Number) number.longValueExact() : number;
        } catch (ArithmeticException | NumberFormatException e) {
            throw ErrorFactory.create("The value '{0}' is not a number.", text);
        }
    }
}
