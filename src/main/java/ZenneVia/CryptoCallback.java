/*
 * Receives the crypto engine's events for EncryptionWrapper, one method per event; CryptoListener
 * joins it with CryptoEvents.
 */
package ZenneVia;

/** The crypto engine's events as EncryptionWrapper receives them. */
public interface CryptoCallback {
    void onLog(String field, int severity, String text);

    void onEndTransfer(int number);

    void onError(int position, String text);

    void onStatus(int position, String text);

    void onServerAuthentication(byte[] bytes, String requester, String signature, String filter,
            boolean[] redactions);

    void onSslStatus(String text);

    void onStartTransfer(int value);

    void onTransfer(int requestId, long bookmark, int length, byte[] text);
}
