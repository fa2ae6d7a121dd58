package ZenneVia;

/**
 * The kinds of join, and how they are written.
 */
public enum JoinType {
    INNER("INNER JOIN"),
    LEFT("LEFT JOIN"),
    RIGHT("RIGHT JOIN"),
    FULL("FULL JOIN"),
    CROSS("CROSS JOIN"),
    NATURAL("NATURAL JOIN"),
    // FROM a, b
    COMMA(",");

    private final String sql;

    JoinType(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
