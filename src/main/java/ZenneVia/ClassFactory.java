package ZenneVia;

/**
 * What a driver product plugs into the JDBC layer: the provider that serves its tables and procedures
 * (see DataProvider). JdbcConnectionBase asks its connection's factory for it when the connection opens.
 */
public interface ClassFactory {

    /**
     * Asked each time a connection opens, so its cost is paid per connect.
     */
    DataProvider createProvider();
}
