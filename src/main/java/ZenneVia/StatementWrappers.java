package ZenneVia;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Finds the driver's statement behind a java.sql.Statement, also when a pool wraps it.
 */
public final class StatementWrappers {

    private StatementWrappers() {
    }

    // the StatementWrapper the statement is or wraps, null when it is not one of the driver's
    public static StatementWrapper unwrap(Statement statement) {
        if (statement instanceof StatementWrapper) {
            return (StatementWrapper) statement;
        }
        try {
            if (statement != null && statement.isWrapperFor(StatementWrapper.class)) {
                return statement.unwrap(StatementWrapper.class);
            }
        } catch (SQLException e) {
            // not one of the driver's statements
        }
        return null;
    }
}
