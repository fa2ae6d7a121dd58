/*
 * Each constant carries the SQL text that ComparisonCondition writes, and fromSymbol maps a
 * written symbol back to one of the first six constants.
 */
package ZenneVia;

/**
 * The operators of a ComparisonCondition.
 */
public enum ComparisonOperator {
    EQUAL("="),
    NOT_EQUAL("<>"),
    LESS("<"),
    LESS_EQUAL("<="),
    GREATER(">"),
    GREATER_EQUAL(">="),
    LIKE("LIKE"),
    NOT_LIKE("NOT LIKE"),
    IN("IN"),
    NOT_IN("NOT IN"),
    BETWEEN("BETWEEN"),
    NOT_BETWEEN("NOT BETWEEN"),
    IS_NULL("IS NULL"),
    IS_NOT_NULL("IS NOT NULL");

    private final String sql;

    ComparisonOperator(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    // the operator written as symbol (=, <>, !=, <, <=, >, >=), or null
    static ComparisonOperator fromSymbol(String symbol) {
        if (symbol.equals("!=")) {
            return NOT_EQUAL;
        }
        for (ComparisonOperator op : values()) {
            // The ordinal bound restricts matches to EQUAL through GREATER_EQUAL, so word
            // operators such as "LIKE" give null. "!=" is handled above because no constant's text
            // uses that spelling.
            if (op.ordinal() <= GREATER_EQUAL.ordinal() && op.sql.equals(symbol)) {
                return op;
            }
        }
        return null;
    }
}
