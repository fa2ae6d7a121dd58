// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a piece of
// output a session writes (EncryptedChunkWriter).
package ZenneVia;

public abstract class SessionWriter {
    protected final ServerSession session;

    protected SessionWriter(ServerSession session) {
        this.session = session;
    }

    public abstract void writeChunk() throws RuntimeException;

    public abstract long getSize();
}
