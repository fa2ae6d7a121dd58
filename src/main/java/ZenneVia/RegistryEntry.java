package ZenneVia;

/**
 * A database of a session of the MySQL remoting: its name (key) and the connection that serves it
 * (see EntryRegistry).
 */
public class RegistryEntry {
    public String key;
    public DataConnection connection;

    public DataConnection getConnection() {
        // Null until connection is assigned.
        return connection;
    }
}
