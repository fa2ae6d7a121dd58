/*
 * Implements an AS4 client session on top of the shared HTTP client and forwards its events to a
 * ClientListener. It adds options for authentication, posting to a file, header inclusion and
 * replaying a stored response. Options are read or written through getOrSetOption: a query returns
 * the current value as text, a set returns an empty string, and any name it does not handle goes
 * to the base class. Setting ResponseFile feeds a file's headers and body through the same status,
 * header and content steps used for a live response.
 */
package ZenneVia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AS4ClientSession
  extends HttpClientBase
{
  /**
   * Null when the constructor's listener is not a ClientListener; each fire method checks it
   * before forwarding.
   */
  private ClientListener listener;
  private String postToFile = null;
  private boolean includeHeaders = true;
  
  private String messageHeaders = null;
  private String responseFile = null;
  /**
   * When set before ResponseFile, these headers are used as given and the file is not scanned for
   * a header block.
   */
  private String responseHeaders = null;
  
  public AS4ClientSession(Object aListener, Object aDiagnostics)
  {
    // The base class receives the listener whatever its type; only the narrowed reference is used
    // by this class's fire methods.
    super("AS4Client", aListener, aDiagnostics);
    listener = null;
    if ((aListener instanceof ClientListener)) {
      listener = ((ClientListener)aListener);
    }
  }
  
  @Override
  protected ResponseInfo createResponse(FormData aForm, RequestEntity aEntity, int aFlags, int aResource)
  {
    lastResponse = super.createResponse(aForm, aEntity, aFlags, aResource);
    return lastResponse;
  }
  
  private void startTransfer()
  {
    // Status, headers and content run in that order, and getContentLength is evaluated only after
    // processHeaders has run.
    processStatus();
    processHeaders();
    
    receiveContent(getContentLength());
  }
  
  @Override
  protected String getOrSetOption(ConfigOption aOptions)
    throws ApiException
  {
    // Each branch either answers a query with the current value as text or applies the new value.
    // Every set falls through to return an empty string, and a query of AuthScheme with a value of
    // 2 returns "2".
    if (aOptions.hasName("AuthScheme")) {
      if (aOptions.isQuery()) {
        return getAuthScheme() + "";
      }
      setAuthScheme(aOptions.intValue());
    }
    else if (aOptions.hasName("User")) {
      if (aOptions.isQuery()) {
        return getUser() + "";
      }
      setUser(aOptions.stringValue());
    }
    else if (aOptions.hasName("Password")) {
      if (aOptions.isQuery()) {
        return getPassword() + "";
      }
      setPassword(aOptions.stringValue());
    }
    else if (aOptions.hasName("PostToFile"))
    {
      if (aOptions.isQuery()) {
        return postToFile;
      }
      postToFile = aOptions.stringValue();
    }
    else if (aOptions.hasName("IncludeHeaders"))
    {
      if (aOptions.isQuery()) {
        return includeHeaders ? "True" : "False";
      }
      includeHeaders = aOptions.booleanValue();
    }
    else if ((aOptions.hasName("MessageHeaders")) && (aOptions.isQuery()))
    {
      return messageHeaders;
    }
    else
    {
      if (aOptions.hasName("ResponseHeaders"))
      {
        if (aOptions.isQuery()) {
          return responseHeaders;
        }
        responseHeaders = aOptions.stringValue();
      }
      else if (aOptions.hasName("ResponseFile"))
      {
        if (aOptions.isQuery()) {
          return responseFile;
        }
        InputStream stream = null;
        // The name is stored before the file is opened, so a later query returns it even if
        // opening fails.
        responseFile = aOptions.stringValue();
        try
        {
          stream = new FileInputStream(responseFile);
          // Without explicit headers, they are read from the start of the file up to the first empty line.
          if (StringUtils.isNullOrEmpty(responseHeaders))
          {
            responseHeaders = "";
            // Reading stops at the first empty line, leaving the stream at the body, or when
            // available reports no more bytes. Each kept line gets a CRLF ending, so
            // "Content-Type: text/xml" is stored as that text plus "\r\n".
            do
            {
              String ln = readLine(stream);
              if (ln.length() <= 0) {
                break;
              }
              responseHeaders += ln;
              responseHeaders += "\r\n";
            }
            while (stream.available() > 0);
          }
          applyResponseHeaders(responseHeaders);
          
          // The stream becomes the response source before startTransfer reads the body from it,
          // and the finally block closes it after the transfer returns or fails.
          responseStream = stream;
          
          startTransfer();
        }
        catch (Exception ie)
        {
          // Any failure, including a missing file or an error while applying headers, is rethrown
          // wrapped in ApiException.
          throw new ApiException(ie);
        }
        finally
        {
          if (stream != null) {
            try
            {
              stream.close();
            }
            catch (IOException ignored) {}
          }
        }
      }
      else
      {
        return super.getOrSetOption(aOptions);
      }
    }
    return "";
  }
  
  @Override
  protected void beginRequest()
  {
    super.beginRequest();
  }
  
  @Override
  protected void endRequest()
  {
    super.endRequest();
  }
  
  @Override
  public void fireHeader(String aName, String aValue)
  {
    // The base handler runs before the listener here. In the two message methods below the
    // listener runs first, and the remaining events go only to the listener without calling the
    // base class.
    super.fireHeader(aName, aValue);
    if (listener != null) {
      listener.onHeader(aName, aValue);
    }
  }
  
  @Override
  public void fireMessageDetails(String aFirst, String aSecond, String aThird, String aFourth)
  {
    if (listener != null) {
      listener.onMessageDetails(aFirst, aSecond, aThird, aFourth);
    }
    super.fireMessageDetails(aFirst, aSecond, aThird, aFourth);
  }
  
  @Override
  public void fireMessageData(String aFirst, String aSecond, String aThird, byte[] aData)
  {
    if (listener != null) {
      listener.onMessageData(aFirst, aSecond, aThird, aData);
    }
    super.fireMessageData(aFirst, aSecond, aThird, aData);
  }
  
  @Override
  public void fireConnectionStatus(int aCode, String aDescription)
  {
    if (listener != null) {
      listener.onConnectionStatus(aCode, aDescription);
    }
  }
  
  @Override
  public void fireDisconnected(int aCode, String aDescription)
  {
    if (listener != null) {
      listener.onDisconnected(aCode, aDescription);
    }
  }
  
  @Override
  public void fireStartTransfer(int aDirection)
  {
    if (listener != null) {
      listener.onStartTransfer(aDirection);
    }
  }
  
  @Override
  public void fireError(int aCode, String aMessage)
  {
    if (listener != null) {
      listener.onError(aCode, aMessage);
    }
  }
  
  @Override
  public void fireLog(String aLevel, String aMessage)
  {
    if (listener != null) {
      listener.onLog(aLevel, aMessage);
    }
  }
  
  @Override
  public void fireCertificateCheck(String aEncoded, String aSubject, String aIssuer, String aStatus, String aDetail, boolean aAccept)
  {
    if (listener != null) {
      listener.onCertificateCheck(aEncoded, aSubject, aIssuer, aStatus, aDetail, aAccept);
    }
  }
  
  @Override
  public void fireEndTransfer(int aDirection)
  {
    if (listener != null) {
      listener.onEndTransfer(aDirection);
    }
  }
  
  @Override
  public void fireTransfer(int aDirection, long aBytes, int aPercent, byte[] aText)
  {
    if (listener != null) {
      listener.onTransfer(aDirection, aBytes, aPercent, aText);
    }
  }
  
  @Override
  public void fireSignerCheck(String aName, String[] aValues, String aType, boolean[] aFlags)
  {
    if (listener != null) {
      listener.onSignerCheck(aName, aValues, aType, aFlags);
    }
  }
}
