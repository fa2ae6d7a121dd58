/*
 * Declares the handler side of a storage client's events: one on method for each fire method of
 * ClientEvents, with the same parameters.
 */
package ZenneVia;

/** Receives the events of ClientSettings' storage client (the on* twins of ClientEvents). */
public interface ClientEventHandler {
    void onStartTransfer(int direction);

    void onEndTransfer(int direction);

    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

    void onProgress(int direction, long bytesTransferred, long totalBytes, int percentDone);

    /**
     * interrupt is an array so the handler can set an element that the caller reads back after the
     * call.
     */
    void onFragment(int fragmentNumber, int fragmentCount, boolean[] interrupt);

    void onHeader(String field, String value);

    void onListEntry(int kind, String bucketName, String objectName, long size, String lastModified, String etag,
            String owner);

    void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

    void onError(int errorCode, String description);

    void onLog(int level, String message, String logType);

    void onStatus(String message);
}
