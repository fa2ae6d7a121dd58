// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): the interface
// through which it opens the connection of a database (MySqlConnectionFactory).
package ZenneVia;

public interface ConnectionFactory {

    // the connection of database dbName through driver with its connection string and password
    DataConnection connect(String dbName, String driver, String connectionString, String password) throws Exception;
}
