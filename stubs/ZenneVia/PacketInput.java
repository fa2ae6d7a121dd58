// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a client's
// request as its commands read it: the command type, the statement id and the data. No packet is decoded.
package ZenneVia;

public class PacketInput {
    // the command types of COM_STMT_SEND_LONG_DATA and COM_STMT_RESET (AppendBlobCommand, PreparedStatementExecutor)
    public static final int STMT_SEND_LONG_DATA = 0x18;
    public static final int STMT_RESET = 0x1a;

    private final int type;
    private final long id;
    private final byte[] data;

    public PacketInput(int type, long id, byte[] data) {
        this.type = type;
        this.id = id;
        this.data = data;
    }

    // the name of a command type, its number for the others
    public static String typeName(int type) {
        return type == STMT_SEND_LONG_DATA ? "COM_STMT_SEND_LONG_DATA" : type == STMT_RESET ? "COM_STMT_RESET"
                : String.valueOf(type);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }
}
