package ZenneVia;

/**
 * The state of parsing one statement: its dialect and the count of its ? parameters.
 */
public class DialectContext {
    private final SqlDialect dialect;
    private int parameterCount = 0;

    public DialectContext(SqlDialect dialect) {
        this.dialect = dialect != null ? dialect : new SqlDialect();
    }

    public SqlDialect getDialect() {
        return dialect;
    }

    // the position of the next ? parameter
    int nextParameterIndex() {
        return parameterCount++;
    }
}
