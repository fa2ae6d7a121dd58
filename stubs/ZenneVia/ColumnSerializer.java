// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its encoder of
// column definitions. That is MySQL wire protocol, which the stand-in does not have: it returns no bytes.
package ZenneVia;

public final class ColumnSerializer {

    private ColumnSerializer() {
    }

    public static byte[] serialize(String encoding, ColumnArray columns, boolean binary, int clientFlags,
            int serverFlags) {
        return new byte[0];
    }
}
