package ZenneVia;

/**
 * A JDBC statement of the driver, seen through what it wraps: the statement that runs it (its SQL,
 * parameters and flags).
 */
public interface StatementWrapper {

    JdbcStatement getStatement();
}
