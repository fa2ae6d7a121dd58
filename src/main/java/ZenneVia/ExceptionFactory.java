package ZenneVia;

import java.sql.SQLException;

/**
 * Turns the driver's error messages into the SQLExceptions JDBC callers get.
 */
public interface ExceptionFactory {
    SQLException createException(SqlMessage info);
}
