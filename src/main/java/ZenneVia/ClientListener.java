/*
 * Adds to ProtocolClientEvents the callbacks for headers, message parts, connection state,
 * transfers, errors, logs, and certificate and signer checks.
 */
package ZenneVia;

/**
 * Receives a client's events: ClientWrapper forwards its ProtocolClient's events, AS4ClientSession its HTTP
 * exchange's events.
 */
public interface ClientListener extends ProtocolClientEvents {
    void onHeader(String name, String value);

    void onMessageDetails(String first, String second, String third, String fourth);

    void onMessageData(String first, String second, String third, byte[] data);

    void onConnectionStatus(int code, String description);

    void onDisconnected(int code, String description);

    void onStartTransfer(int direction);

    void onEndTransfer(int direction);

    void onTransfer(int direction, long bytes, int percent, byte[] data);

    void onError(int code, String message);

    void onLog(String level, String message);

    /**
     * accept arrives as a plain boolean, so a handler can change only its own copy;
     * onSignerCheck's flags array can carry values back.
     */
    void onCertificateCheck(String encoded, String subject, String issuer, String status, String detail,
            boolean accept);

    void onSignerCheck(String name, String[] values, String type, boolean[] flags);
}
