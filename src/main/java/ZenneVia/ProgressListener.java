package ZenneVia;

/** Receives a component's progress and errors (KeyDerivationCipher, ListenerAdapter). */
public interface ProgressListener {
    void onError(int severity, String text);

    void onProgress(long position, int progress);
}
