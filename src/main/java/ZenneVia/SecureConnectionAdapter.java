package ZenneVia;

import javax.net.ssl.SSLSocket;

/**
 * An object which provides basic access to a protocol.
 */

public class SecureConnectionAdapter implements SecureConnectionListener
{
    /**
     * Forwards every session event to the optional listener; with no listener, events are dropped.
     */
    private SecureSession session = null;
    private SecureConnectionListener listener = null;

    public SecureConnectionAdapter()
    {
        this(null);
    }

    public SecureConnectionAdapter(SecureConnectionListener listener)
    {
        this(listener, null);
    }

    public SecureConnectionAdapter(SecureConnectionListener listener, Object owner)
    {
        this.listener = listener;

        try
        {
            // A null owner makes this adapter the owner of the session.
            session = new SecureSession(this, owner == null ? this : owner);
            // apply the default settings while the session is flagged as initializing
            session.initializing = true;
            session.setConnected(false);
            session.setCertificate(new byte[0]);
            session.setUseProxy(false);
            session.setNoDelay(true);
            session.setLocalPort(0);
            session.setLocalHost("");
            session.setRemotePort(0);
            session.setTimeout(0);
            session.setMaxRetries(3);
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
     * Sets the timeout.
     * @param seconds The timeout value in seconds.
     */
    public void setTimeout(int seconds)
    {
        // Unlike the default set in the constructor, a failure here is raised to the caller as
        // RuntimeProtocolException.
        try { session.setTimeout(seconds); }
        catch (ApiException e) { throw new RuntimeProtocolException(e); }
    }

    /**
     * Returns the socket for this stream.
     * @return The socket for this stream.
     */
    public SSLSocket getSocket()
    {
        return session.getSocket();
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
    public void onReply(int code, String value)
    {
        // Each event handler checks for a null listener, so an adapter built without one can still
        // receive events.
        if (listener != null)
        {
            listener.onReply(code, value);
        }
    }

    @Override
    public void onEvent(String verb, int code, String value)
    {
        if (listener != null)
        {
            listener.onEvent(verb, code, value);
        }
    }

    @Override
    public void onData(byte[] body, boolean flag)
    {
        if (listener != null)
        {
            listener.onData(body, flag);
        }
    }

    @Override
    public void onWarning(int code, String value)
    {
        if (listener != null)
        {
            listener.onWarning(code, value);
        }
    }

    @Override
    public void onFailure(int code, String value)
    {
        if (listener != null)
        {
            listener.onFailure(code, value);
        }
    }

    @Override
    public void onConnected()
    {
        if (listener != null)
        {
            listener.onConnected();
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
}
