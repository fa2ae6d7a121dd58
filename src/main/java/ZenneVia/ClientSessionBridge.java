/*
 * Bridges a SessionComponent to an optional SessionListener. It creates the component with itself
 * as listener and passes each record and notice on only when a listener was given. The constructor
 * sets the component's defaults while its initializing flag is on. lookup reads a configuration
 * value and rethrows ApiException as RuntimeProtocolException.
 */
package ZenneVia;

public class ClientSessionBridge
  implements SessionListener
{
  private SessionComponent session = null;
  
  private SessionListener listener = null;
  
  public ClientSessionBridge()
  {
    this(null);
  }
  
  public ClientSessionBridge(SessionListener aListener)
  {
    this(aListener, null);
  }
  
  public ClientSessionBridge(SessionListener aListener, Object aSource)
  {
    listener = aListener;
    try
    {
      // Without a given source the bridge itself is used as the event source.
      session = new SessionComponent(this, aSource == null ? this : aSource);
      session.initializing = true;
      session.setEnabled(false);
      session.setTimeout(0);
      session.setRemoteHost("");
      session.setRemotePath("");
      session.setUser("");
      session.setPassword("");
      session.setLocalFile("");
    }
    catch (ApiException ignored) {}
    session.initializing = false;
  }
  
  public String lookup(String aSetting)
  {
    try
    {
      return session.config(aSetting);
    }
    catch (ApiException e)
    {
      throw new RuntimeProtocolException(e);
    }
  }
  
  @Override
  public void onRecord(byte[] aData, String record, String proposal, String user, boolean[] aFlags)
  {
    if (listener != null) {
      listener.onRecord(aData, record, proposal, user, aFlags);
    }
  }
  
  @Override
  public void onNotice(String aText)
  {
    if (listener != null) {
      listener.onNotice(aText);
    }
  }
}
