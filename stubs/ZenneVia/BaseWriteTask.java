// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): a task that
// writes to a session's output (ByteWriteTask).
package ZenneVia;

public abstract class BaseWriteTask implements ExecutionResult {
    protected final WriteContext context;

    protected BaseWriteTask(WriteContext context) {
        this.context = context;
    }

    public abstract void run() throws RuntimeException;

    public abstract long size();
}
