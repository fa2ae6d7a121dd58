/*
 * Wraps an engine that processes a URL and raises events about it. The constructor builds the
 * engine with this client as its event handler, so engine events land in the overridden callbacks
 * below, which pass each one on to the optional delegate or drop it when there is none. Defaults
 * are applied while the engine's initializing flag is set. fetch turns the engine's checked
 * failure into an unchecked one.
 */
package ZenneVia;

public class As4MessageClient implements As4EventHandler {
  private As4Engine engine = null;
  private As4EventHandler delegate = null;
  
  public As4MessageClient() {
    this(null);
  }
  
  public As4MessageClient(As4EventHandler delegate) {
    this(delegate, null);
  }
  
  /**
   * When owner is null, the client itself is passed as owner. The initializing flag is cleared
   * after the try block, so it is reset even when a setter throws.
   */
  public As4MessageClient(As4EventHandler delegate, Object owner) {
    this.delegate = delegate;
    try {
      engine = new As4Engine(this, owner == null ? this : owner);
      engine.initializing = true; 
      engine.setOverwrite(false);
      engine.setAgreementRef("");
      engine.setConversationId("");
      engine.setMessageId("");
      engine.setEncryptionAlgorithm("AES128GCM");
      engine.setFromId("");
      engine.setFromRole("");
      engine.setToId("");
      engine.setTimeout(0);
      engine.setRetryCount(0);
      engine.setToRole("");
      engine.setRefToMessageId("");
      engine.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
      engine.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
      engine.setServiceType("");
      engine.setDigestAlgorithm("sha-256");
    } catch (ApiException e) {
    } 
    engine.initializing = false;    
  }
  
  /**
   * Returns whatever the engine's process call returns for the URL. An ApiException is rethrown
   * wrapped in RuntimeProtocolException, which lets this method do without a throws clause.
   */
  public String fetch(String url) {
    try {
      return engine.process(url);
    } catch (ApiException e) {
      throw new RuntimeProtocolException(e);
    }
  }
  
  @Override
  public void onMessage(int messageType, String message) {
    if (delegate != null) 
      delegate.onMessage(messageType, message);
  }
  
  @Override
  public void onHeader(String element, String value) {
    if (delegate != null)
      delegate.onHeader(element, value);
  }
  
  @Override
  public void onElement(String element, String nameSpace, String attributes, 
      String value) {
    if (delegate != null)
      delegate.onElement(element, nameSpace, attributes, value);
  }

  @Override
  public void onBinaryElement(String element, String nameSpace, String attributes, 
      byte[] value) {
    if (delegate != null)
      delegate.onBinaryElement(element, nameSpace, attributes, value);
  }
  
  @Override
  public void onActions(String s1, String[] action, String s2, boolean[] state) {
    if (delegate != null)
      delegate.onActions(s1, action, s2, state);
  }
}
