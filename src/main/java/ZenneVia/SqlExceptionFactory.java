package ZenneVia;

import java.sql.SQLException;

public class SqlExceptionFactory 
	implements ExceptionFactory {
	@Override
	public SQLException createException(SqlMessage context) {
		return new ProviderSqlException(context);
	}
}
