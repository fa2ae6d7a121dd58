package ZenneVia;

/** Receives the events of ParserEventForwarder's transfer component. */
public interface TransferEventListener {
    void onError(int errorCode, String errorDescription);

    /**
     * totalSize is a long, while percentComplete is an int.
     */
    void onTransfer(long totalSize, int percentComplete);
}
