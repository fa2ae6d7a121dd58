// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a client's
// session. It keeps what it is given; what the session writes stays in its output buffer.
package ZenneVia;

import java.io.ByteArrayOutputStream;

public class ServerSession extends WriteContext {
    private final long id;
    private final String encoding;
    private final int clientFlags;
    private final int serverFlags;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final EntryRegistry databases = new EntryRegistry();
    private final SessionOptions options = new SessionOptions();

    public ServerSession(long id, String encoding, int clientFlags, int serverFlags) {
        super(new byte[0], 0);
        this.id = id;
        this.encoding = encoding;
        this.clientFlags = clientFlags;
        this.serverFlags = serverFlags;
    }

    public long getId() {
        return id;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getClientFlags() {
        return clientFlags;
    }

    public int getServerFlags() {
        return serverFlags;
    }

    public ByteArrayOutputStream getOutput() {
        return output;
    }

    // the session's databases by name
    public EntryRegistry getDatabases() {
        return databases;
    }

    public SessionOptions getOptions() {
        return options;
    }

    // the stand-in is given no USE statement: a session has no current database
    public boolean hasCurrentDatabase() {
        return false;
    }

    public String getCurrentDatabase() {
        return null;
    }
}
