package ZenneVia;

import java.sql.SQLException;

public class SqlExceptionFactory 
	implements ExceptionFactory {
	@Override
	public SQLException createException(ErrorInfo context) {
		return new ProviderSqlException(context);
	}
}
