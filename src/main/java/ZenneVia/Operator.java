package ZenneVia;

/**
 * The arithmetic and string operators of a BinaryExpression.
 */
public enum Operator {
    PLUS("+", 5),
    MINUS("-", 5),
    CONCAT("||", 5),
    MULTIPLY("*", 6),
    DIVIDE("/", 6),
    MODULO("%", 6);

    private final String symbol;
    private final int precedence;

    Operator(String symbol, int precedence) {
        this.symbol = symbol;
        this.precedence = precedence;
    }

    public String getSymbol() {
        return symbol;
    }

    int precedence() {
        return precedence;
    }

    // the operator written as symbol, or null
    static Operator fromSymbol(String symbol) {
        for (Operator op : values()) {
            if (op.symbol.equals(symbol)) {
                return op;
            }
        }
        return null;
    }
}
