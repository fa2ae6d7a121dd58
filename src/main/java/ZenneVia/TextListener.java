package ZenneVia;

/** Receives the events of TextTransformer's text engine. */
public interface TextListener {
    void onError(int severity, String text);

    void onLog(int status, String operation, String name);

    void onStatus(int position, String text);
}
