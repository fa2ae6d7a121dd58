package ZenneVia;

/**
 * The MySql connection factory.
 */
public class MySqlConnectionFactory implements ConnectionFactory {
/**
 * Connect.
 *
 * @param l_dbName the db name
 * @param l_driver the driver
 * @param l_connectionString the connection string
 * @param l_pswd the password
 * @return the connection2
 * @throws Exception the exception object
 */
@Override
public DataConnection connect( String l_dbName, String l_driver, String l_connectionString, String l_pswd  ) 
 throws Exception {
    // These checks run before the lookup, so an empty argument fails with its own message rather
    // than a wrapped lookup error.
    if( StringUtils.isNullOrEmpty(l_driver) ) {
        throw SqlExceptions.create( new SqlMessage("The driver can't be empty.") );
    }
    
    if( StringUtils.isNullOrEmpty(l_connectionString) ) {
        throw SqlExceptions.create( new SqlMessage("The connection string can't be empty.") );
    }

    RemoteJdbcDriver driver;
    try {
        driver = (RemoteJdbcDriver) ServiceRegistry.getInstance().lookup(
                            "MySql Remoting JDBC", l_connectionString);
        return new CatalogAdapter(driver, l_driver, l_connectionString);
    } catch(Exception e) {
        // Any failure, including a failed cast of the looked-up service, is rethrown through
        // SqlExceptions.wrap.
        throw SqlExceptions.wrap(e);
    }
}
}
