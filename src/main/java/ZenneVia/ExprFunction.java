/*
 * Evaluates EXPR(op, left, right) in a fixed order: the null check, text concatenation, the
 * operator and zero-divisor checks, then arithmetic. The arithmetic runs in double, BigInteger or
 * BigDecimal according to the operand types, and whole results shrink to int or long when they
 * fit.
 */
package ZenneVia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * EXPR(op, left, right): the arithmetic or concatenation operator ExpressionRewriter turns into a call.
 * Operators: + - * / % and || (concatenation); + of two texts concatenates them. A null operand gives null.
 * Whole numbers give whole numbers (/ divides them as integers), a decimal gives a decimal, a float a double.
 */
public class ExprFunction extends SqlFunction {

    public ExprFunction() {
        super("EXPR", VALUE_TYPE, 3, 3);
    }

    @Override
    public Object evaluate(ExecutionContext ctx, Object[] args) throws Exception {
        checkArgs(args);
        // The operator text is trimmed, so " + " matches +.
        String op = Values.toText(args[0], "").trim();
        if (isNull(args[1]) || isNull(args[2])) {
            return null;
        }
        // + concatenates only when both operands are text; "a" + 1 goes on to toNumber.
        if (op.equals("||") || (op.equals("+") && isText(args[1]) && isText(args[2]))) {
            return Values.toText(args[1], "") + Values.toText(args[2], "");
        }
        Number left = toNumber(args[1]);
        Number right = toNumber(args[2]);
        if (!op.equals("+") && !op.equals("-") && !op.equals("*") && !op.equals("/") && !op.equals("%")) {
            throw ErrorFactory.create("The operator {0} is not supported.", op);
        }
        // Zero is tested through the number's text, so 0, 0L, 0.00 and a double 0.0 all fail here.
        if ((op.equals("/") || op.equals("%")) && new BigDecimal(right.toString()).signum() == 0) {
            throw ErrorFactory.create("Divide by zero error encountered.");
        }
        if (isFloat(left) || isFloat(right)) {
            double l = left.doubleValue();
            double r = right.doubleValue();
            switch (op) {
                case "+": return l + r;
                case "-": return l - r;
                case "*": return l * r;
                case "/": return l / r;
                default: return l % r;
            }
        }
        if (isWhole(left) && isWhole(right)) {
            BigInteger l = new BigInteger(left.toString());
            BigInteger r = new BigInteger(right.toString());
            BigInteger result;
            switch (op) {
                case "+": result = l.add(r); break;
                case "-": result = l.subtract(r); break;
                case "*": result = l.multiply(r); break;
                case "/": result = l.divide(r); break;
                default: result = l.remainder(r); break;
            }
            // The result is an int only when neither operand is Long or BigInteger and the result
            // fits in 32 bits. 7 / 2 gives Integer 3, 7L / 2 gives Long 3, and 2147483647 + 1 has
            // bit length 32 and so gives a Long.
            boolean ints = !(left instanceof Long || left instanceof BigInteger || right instanceof Long || right instanceof BigInteger);
            if (ints && result.bitLength() < 32) {
                return result.intValue();
            }
            // Results of 64 bits or more come back as BigDecimal.
            return result.bitLength() < 64 ? (Object) result.longValue() : new BigDecimal(result);
        }
        BigDecimal l = new BigDecimal(left.toString());
        BigDecimal r = new BigDecimal(right.toString());
        switch (op) {
            case "+": return l.add(r);
            case "-": return l.subtract(r);
            case "*": return l.multiply(r);
            // Division rounds to 34 significant digits, so 1 / 3.0 returns instead of failing on
            // an endless expansion; the other operators are exact.
            case "/": return l.divide(r, MathContext.DECIMAL128);
            default: return l.remainder(r);
        }
    }

    private static boolean isText(Object value) {
        return value instanceof String || value instanceof char[];
    }

    private static boolean isFloat(Number value) {
        return value instanceof Double || value instanceof Float;
    }

    private static boolean isWhole(Number value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
                || value instanceof BigInteger;
    }
}
