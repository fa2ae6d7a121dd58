package ZenneVia;

/** Receives the events of DelimiterEscaper's encoder. */
public interface TunnelListener {
    void onData(int rawDataLength, String rawData);

    /**
     * position is a long, while bytesWritten is an int.
     */
    void onProgress(long position, int bytesWritten);
}
