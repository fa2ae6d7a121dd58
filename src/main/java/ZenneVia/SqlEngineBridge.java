/*
 * Bridges an ExpressionEngine to an optional EngineListener. It creates the engine with itself as
 * listener and forwards errors, data and details only when a listener was given. Defaults are set
 * while the engine's initializing flag is on. lookup reads a configuration value and rethrows
 * ApiException as RuntimeProtocolException.
 */
package ZenneVia;

public class SqlEngineBridge
  implements EngineListener
{
  private ExpressionEngine engine = null;
  
  private EngineListener listener = null;
  
  public SqlEngineBridge()
  {
    this(null);
  }
  
  public SqlEngineBridge(EngineListener aListener)
  {
    this(aListener, null);
  }
  
  public SqlEngineBridge(EngineListener aListener, Object aSource)
  {
    listener = aListener;
    try
    {
      // Without a given source the bridge itself is used as the event source.
      engine = new ExpressionEngine(this, aSource == null ? this : aSource);
      engine.initializing = true;
      engine.setEnabled(false);
      engine.setMode(0);
      engine.setCommand("");
    }
    catch (ApiException ignored) {}
    engine.initializing = false;
  }
  
  public String lookup(String aSetting)
  {
    try
    {
      return engine.config(aSetting);
    }
    catch (ApiException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }
  
  @Override
  public void onError(int aCode, String aInfo)
  {
    if (listener != null) {
      listener.onError(aCode, aInfo);
    }
  }
  
  @Override
  public void onData(byte[] aData)
  {
    if (listener != null) {
      listener.onData(aData);
    }
  }
  
  @Override
  public void onDetail(int aCode, String aText, int aIndex, String aName, String aEncoding, String aValue, int aCount)
  {
    if (listener != null) {
      listener.onDetail(aCode, aText, aIndex, aName, aEncoding, aValue, aCount);
    }
  }
}
