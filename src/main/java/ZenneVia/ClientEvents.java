/*
 * Lists the events a storage client raises: transfer start, progress and end, listing entries,
 * headers, server certificate checks, errors, log lines and status text.
 */
package ZenneVia;

/** The events of a ClientCore (S3-like storage client); ClientSettings forwards them to its ClientEventHandler. */
public interface ClientEvents {
    void fireStartTransfer(int direction);

    void fireEndTransfer(int direction);

    void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

    void fireProgress(int direction, long bytesTransferred, long totalBytes, int percentDone);

    void fireFragment(int fragmentNumber, int fragmentCount, boolean[] interrupt);

    void fireHeader(String field, String value);

    void fireListEntry(int kind, String bucketName, String objectName, long size, String lastModified, String etag,
            String owner);

    /**
     * accept is an array, so whatever receives the event can write an answer into it for the
     * caller to read.
     */
    void fireServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

    void fireError(int errorCode, String description);

    void fireLog(int level, String message, String logType);

    void fireStatus(String message);
}
