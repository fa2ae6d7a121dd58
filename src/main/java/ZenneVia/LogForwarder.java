package ZenneVia;

/**
 * Passes every event on to the listener unchanged. When the listener is null, events are dropped.
 */
public class LogForwarder implements EventListener
{
    // reference to the engine
    private ParserEngine engine = null;

    // reference to the logging listener
    private EventListener listener = null;

    /**
     * Creates a new instance with no listener.
     */
    public LogForwarder()
    {
        this(null);
    }

    /**
     * Creates a new instance with the specified logging listener and with no
     * associated engine owner.
     *
     * @param listener - The logging listener.
     */
    public LogForwarder(EventListener listener)
    {
        this(listener, null);
    }

    /**
     * Creates a new instance with the specified listener and engine owner.
     *
     * @param listener - The logging listener.
     * @param engine   - The engine owner; this instance is used when null.
     */
    public LogForwarder(EventListener listener, Object engine)
    {
        this.listener = listener;
        try
        {
            // The engine owner is this instance when none is given.
            this.engine = new ParserEngine(this, engine != null ? engine : this);

            // Output is suppressed only while the engine is being configured, and it is turned
            // back on below whether or not setup succeeded.
            this.engine.suppressOutput = true;
            this.engine.setEnabled(false);
            this.engine.setIndex(0);
            this.engine.setText("");
            this.engine.setName("");
        }
        catch (ApiException ex)
        {
            // ignored
        }

        this.engine.suppressOutput = false;
    }

    /**
     * Decodes the specified text using the engine.
     *
     * @param text - The text to decode.
     * @return The decoded text.
     */
    public String unescape(String text)
    {
        try
        {
            return this.engine.decode(text);
        }
        catch (ApiException ex)
        {
            // Decode failures reach the caller as RuntimeProtocolException, with the ApiException
            // as the cause.
            throw new RuntimeProtocolException(ex);
        }
    }

    @Override
    public void onLog(String id, String timeStamp, int level, String message)
    {
        if (this.listener != null)
        {
            this.listener.onLog(id, timeStamp, level, message);
        }
    }

    @Override
    public void onTrace(String id, String timeStamp, String message)
    {
        if (this.listener != null)
        {
            this.listener.onTrace(id, timeStamp, message);
        }
    }

    @Override
    public void onClose()
    {
        if (this.listener != null)
        {
            this.listener.onClose();
        }
    }

    @Override
    public void onOpen(String id, String timeStamp, int count, String statement)
    {
        if (this.listener != null)
        {
            this.listener.onOpen(id, timeStamp, count, statement);
        }
    }

    @Override
    public void onStatus(int status, String message)
    {
        if (this.listener != null)
        {
            this.listener.onStatus(status, message);
        }
    }

    @Override
    public void onPair(String key, String value)
    {
        if (this.listener != null)
        {
            this.listener.onPair(key, value);
        }
    }

    @Override
    public void onQuad(String field1, String field2, String field3, String field4)
    {
        if (this.listener != null)
        {
            this.listener.onQuad(field1, field2, field3, field4);
        }
    }

    @Override
    public void onTriple(String id, String version, String sql)
    {
        if (this.listener != null)
        {
            this.listener.onTriple(id, version, sql);
        }
    }

    @Override
    public void onRecord(String table, String id, String version)
    {
        if (this.listener != null)
        {
            this.listener.onRecord(table, id, version);
        }
    }

    @Override
    public void onText(String text)
    {
        if (this.listener != null)
        {
            this.listener.onText(text);
        }
    }

    @Override
    public void onDetail(String timing, String context, String variable, String value)
    {
        if (this.listener != null)
        {
            this.listener.onDetail(timing, context, variable, value);
        }
    }

    @Override
    public void onEntry(int number, String timing, int index, String name, String key, String value, String count, int referenceCount)
    {
        if (this.listener != null)
        {
            this.listener.onEntry(number, timing, index, name, key, value, count, referenceCount);
        }
    }

}
