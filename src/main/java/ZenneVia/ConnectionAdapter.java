package ZenneVia;

/**
 * An object which provides basic access to a protocol.
 */

public class ConnectionAdapter implements ConnectionListener
{
    /**
     * Forwards every session event to the optional listener; with no listener, events are dropped.
     */
    private ProtocolSession session = null;
    private ConnectionListener listener = null;

    public ConnectionAdapter()
    {
        this(null);
    }

    public ConnectionAdapter(ConnectionListener listener)
    {
        this(listener, null);
    }

    public ConnectionAdapter(ConnectionListener listener, Object owner)
    {
        this.listener = listener;

        try
        {
            // A null owner makes this adapter the owner of the session.
            this.session = new ProtocolSession(this, owner == null ? this : owner);
            // apply the default settings while the session is flagged as initializing
            session.initializing = true;
            session.setConnected(false);
            session.setLocalHost("");
            session.setLocalPort(0);
            session.setRemoteHost("");
            session.setKeepAlive(false);
            session.setUser("");
            session.setPassword("");
            session.setRemotePort(0);
            session.setIdleTimeout(60);
        }
        catch ( ApiException e) {}

        // Reached even when a setter threw, because the exception is ignored above; defaults after
        // the failing setter are not applied.
        session.initializing = false;
    }

    /**
     * Sends the given command to the server.
     * @param command The command to send.
     */
    public void sendCommand(String command)
    {
        // Each command wraps the checked ApiException in RuntimeProtocolException, so callers need
        // no throws clause.
        try { session.send(new TextMessage(command)); }
        catch (ApiException e) { throw new RuntimeProtocolException(e); }
    }

    /**
     * Sends a command with arguments to the server.
     * @param code The command code.
     * @param verb The command verb.
     * @param arg1 The command first argument.
     * @param arg2 The command second argument.
     */
    public void sendCommandWithArgs(int code, String verb, String arg1, String arg2)
    {
        try { session.send(new TextMessage(code, verb, arg1, arg2)); }
        catch (ApiException e) { throw new RuntimeProtocolException(e); }
    }

    /**
     * Executes a query command.
     * @param command The command.
     * @return The result of the query.
     */
    public String query(String command)
    {
        try { return  session.query(command); }
        catch (ApiException e) { throw new RuntimeProtocolException(e); }
    }

    // event messages

    @Override
    public void onStage(int stage)
    {
        // Each event handler checks for a null listener, so an adapter built without one can still
        // receive events.
        if (listener != null)
        {
            listener.onStage(stage);
        }
    }

    @Override
    public void onCode(int code, String value)
    {
        if (listener != null)
        {
            listener.onCode(code, value);
        }
    }

    @Override
    public void onDetail(int code, String verb, String value)
    {
        if (listener != null)
        {
            listener.onDetail(code, verb, value);
        }
    }

    @Override
    public void onTransfer(int fields, long limit, long tally, int mediaType)
    {
        if (listener != null)
        {
            listener.onTransfer(fields, limit, tally, mediaType);
        }
    }

    @Override
    public void onResult(byte[] body, String verb, String reason, String filename, boolean[] flags)
    {
        if (listener != null)
        {
            listener.onResult(body, verb, reason, filename, flags);
        }
    }

    @Override
    public void onNotice(String message)
    {
        if (listener != null)
        {
            listener.onNotice(message);
        }
    }

    @Override
    public void onLevel(int level)
    {
        if (listener != null)
        {
            listener.onLevel(level);
        }
    }

    @Override
    public void onPayload(int mediaType, long missing, int parts, byte[] packet)
    {
        if (listener != null)
        {
            listener.onPayload(mediaType, missing, parts, packet);
        }
    }
}
