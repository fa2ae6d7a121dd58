// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a client's
// request as its commands read it: the command type, the statement id, the parameter id (COM_STMT_SEND_LONG_DATA)
// and the data. No packet is decoded.
package ZenneVia;

public class ExecutionRequest {
    private final int type;
    private final long id;
    private final int paramId;
    private final byte[] data;

    public ExecutionRequest(int type, long id, byte[] data) {
        this(type, id, 0, data);
    }

    public ExecutionRequest(int type, long id, int paramId, byte[] data) {
        this.type = type;
        this.id = id;
        this.paramId = paramId;
        this.data = data;
    }

    // the name of a command type in the log: the stand-in knows no command names, so its number
    public static String typeName(int type) {
        return String.valueOf(type);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public int getParamId() {
        return paramId;
    }

    public byte[] getData() {
        return data;
    }
}
