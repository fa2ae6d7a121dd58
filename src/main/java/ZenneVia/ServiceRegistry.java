package ZenneVia;

import java.sql.DriverManager;

/**
 * The services the MySQL remoting looks up by name. "MySql Remoting JDBC" is the connection of the JDBC
 * driver registered for the connection string (for jdbc:smartsheet: a JdbcConnectionBase, a RemoteJdbcDriver).
 */
public final class ServiceRegistry {
    public static final String REMOTING_JDBC = "MySql Remoting JDBC";
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public Object lookup(String name, String connectionString) throws Exception {
        if (!REMOTING_JDBC.equalsIgnoreCase(name)) {
            throw ErrorFactory.create("There is no service named {0}.", name);
        }
        return DriverManager.getConnection(connectionString);
    }
}
