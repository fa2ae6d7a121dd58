/*
 * Maps each set operator to the SQL keyword text that getSql returns for writing.
 */
package ZenneVia;

/**
 * The operators of a SetOperationNode.
 */
public enum SetOperator {
    UNION("UNION"),
    UNION_ALL("UNION ALL");

    private final String sql;

    SetOperator(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
