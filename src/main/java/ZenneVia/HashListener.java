package ZenneVia;

/** Receives the hash engine's messages and progress (HashAlgorithmWrapper and its listener). */
public interface HashListener {
    void onMessage(int type, String message);

    void onProgress(long bytesSoFar, int expectedTotal);
}
