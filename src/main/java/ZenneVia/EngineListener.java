package ZenneVia;

/** Receives the events of SqlEngineBridge's expression engine. */
public interface EngineListener {
    /**
     * code and info describe the failure the engine reports.
     */
    void onError(int code, String info);

    void onData(byte[] data);

    void onDetail(int code, String text, int index, String name, String encoding, String value, int count);
}
