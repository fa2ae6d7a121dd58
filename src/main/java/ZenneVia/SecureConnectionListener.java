/*
 * Declares eight events, none with a default body, so an implementation must define every one.
 * SecureConnectionAdapter decides which of them arrive and when.
 */
package ZenneVia;

/**
 * The events SecureConnectionAdapter passes on from its secure session.
 */
public interface SecureConnectionListener {

    void onReply(int code, String value);

    void onEvent(String verb, int code, String value);

    void onData(byte[] body, boolean flag);

    void onWarning(int code, String value);

    void onFailure(int code, String value);

    void onConnected();

    void onResult(byte[] body, String verb, String reason, String filename, boolean[] flags);

    void onNotice(String message);
}
