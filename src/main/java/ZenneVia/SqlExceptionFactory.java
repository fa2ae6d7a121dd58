/*
 * Supplies a ProviderSqlException as the SQLException for each SqlMessage.
 */
package ZenneVia;

import java.sql.SQLException;

public class SqlExceptionFactory 
	implements ExceptionFactory {
	@Override
	public SQLException createException(SqlMessage message) {
		return new ProviderSqlException(message);
	}
}
