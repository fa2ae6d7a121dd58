/*
 * Pairs each logical operator's SQL keyword with a precedence, AND at 2 ranking above OR at 1.
 */
package ZenneVia;

/**
 * The operators of a BinaryCondition.
 */
public enum LogicalOperator {
    And("AND", 2),
    Or("OR", 1);

    private final String sql;
    private final int precedence;

    LogicalOperator(String sql, int precedence) {
        this.sql = sql;
        this.precedence = precedence;
    }

    public String getSql() {
        return sql;
    }

    int precedence() {
        return precedence;
    }
}
