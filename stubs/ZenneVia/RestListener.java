// Stand-in for the outside HTTP engine's event interface; HttpRequest (handing on to the JDK) fires it.
package ZenneVia;

/**
 * The events of a request; HttpRequest fires the ones the JDK client can report.
 */
public interface RestListener {

    void onConnectionStatus(int statusCode, String description);

    void onEndTransfer(int direction);

    void onError(int errorCode, String description);

    void onHeader(String field, String value);

    void onLog(String message, int logLevel, String logType);

    void onNotice(int code, String message, String detail);

    void onRedirect(String location, boolean[] accept);

    void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void onServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

    void onSslStatus(String message);

    void onStartTransfer(int direction);

    void onStatus(int statusCode, String description);

    void onStatusLine(String httpVersion, int statusCode, String description);

    // direction 1 is the response body; text holds the bytes of this chunk.
    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
