/*
 * Wraps a StreamEventParser that is set up inactive in mode 0 with empty input. Its token, binary
 * and entry callbacks are relayed unchanged to an optional listener. getValue passes configuration
 * lookups to the parser and rethrows failures as a runtime exception.
 */
package ZenneVia;

public class StreamEventAdapter
  implements StreamEventListener
{
  private StreamEventParser parser = null;
  private StreamEventListener listener = null;

  public StreamEventAdapter()
  {
    this(null);
  }

  public StreamEventAdapter(StreamEventListener listener)
  {
    this(listener, null);
  }

  public StreamEventAdapter(StreamEventListener listener, Object owner)
  {
    this.listener = listener;
    
    try
    {
      // The parser reports back to this adapter, and owner falls back to this adapter when null.
      this.parser = new StreamEventParser(this, owner == null ? this : owner);
      this.parser.inConstructor = true;
      this.parser.setActive(false);
      this.parser.setMode(0);
      this.parser.setInputText("");
    }
    catch (ApiException apiException)
    {
    }
    // The flag is reset whether or not a setter threw, because the caught ApiException is ignored.
    this.parser.inConstructor = false;
  }

  public String getValue(String unescapedPointer)
  {
    try
    {
      return this.parser.config(unescapedPointer);
    }
    catch (ApiException ex)
    {
      throw new RuntimeProtocolException(ex);
    }
  }

  @Override
  public void onToken(int token, String name)
  {
    // With no listener every callback is a no-op.
    if (this.listener != null)
    {
      this.listener.onToken(token, name);
    }
  }

  @Override
  public void onBinary(byte[] chunk)
  {
    if (this.listener != null)
    {
      this.listener.onBinary(chunk);
    }
  }

  @Override
  public void onEntry(int recordType, String name, int declaredCount, String containerId, String objectId, String annotation, int detailId)
  {
    if (this.listener != null)
    {
      this.listener.onEntry(recordType, name, declaredCount, containerId, objectId, annotation, detailId);
    }
  }
}
