/*
 * Creates a ProtocolClient whose events come back to this wrapper, and forwards each event to a
 * listener if one was given. Both shorter constructors chain into the three-argument one. That
 * constructor resets the client's properties to empty strings, zeros and an empty byte array while
 * the client's initializing flag is set. getProperty reads values through the client's config
 * call.
 */
package ZenneVia;

/**
 * Wraps a client and forwards its events to an optional listener.
 */

public class ClientWrapper implements ProtocolClientEvents
{
    private ProtocolClient client = null;
    private ClientListener listener = null;


    public ClientWrapper()
    {
        this(null);
    }
    public ClientWrapper(ClientListener listener)
    {
        this(listener, null);
    }
    public ClientWrapper(ClientListener listener, Object userState)
    {
        this.listener = listener;

        // An ApiException from any setter is swallowed, and the setters after it are not applied.
        try
        {
            // A null userState is replaced by this wrapper, so the client is never handed a null
            // state.
            this.client = new ProtocolClient(this, (userState == null) ? this : userState);
            this.client.initializing = true;

            this.client.setActive(false);

            // Reset the client's properties to empty defaults.

            this.client.setName("");
            this.client.setTitle("");
            this.client.setType("");
            this.client.setPath("");
            this.client.setQuery("");
            this.client.setPrefix("");
            this.client.setSuffix("");

            this.client.setTimeout(0);
            this.client.setMode("");
            this.client.setPort(0);

            this.client.setData(new byte[0]);

            this.client.setFilter("");
            this.client.setFormat("");
            this.client.setFlags(0);
        }
        catch (ApiException e)
        {
            //Do nothing.
        }

        // This runs after the try block, so the flag is cleared even when a setter failed.
        this.client.initializing = false;
    }

    public String getProperty(String s)
    {
        try
        {
            return this.client.config(s);
        }
        catch (ApiException e)
        {
            // Rethrows unchecked, so callers need no throws clause for ApiException.
            throw new RuntimeProtocolException(e);
        }
    }


    @Override
    public void onInfoEvent(String title, String info, int style)
    {
        // Events are dropped when no listener was given, as with the no-argument constructor.
        if (listener != null)
            listener.onInfoEvent(title, info, style);
    }
    @Override
    public void onStatus(int i, String s)
    {
        if (listener != null)
            listener.onStatus(i, s);
    }
    @Override
    public void onWarning(String title, String description, int code)
    {
        if (listener != null)
            listener.onWarning(title, description, code);
    }
    @Override
    public void onDebug(String tag, String s)
    {
        if (listener != null)
            listener.onDebug(tag, s);
    }
    @Override
    public void onError(String code, String type)
    {
        if (listener != null)
            listener.onError(code, type);
    }
}
