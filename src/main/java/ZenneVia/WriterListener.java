/*
 * Callbacks matched one to one with WriterEvents, each on method taking the same parameters as its
 * fire twin.
 */
package ZenneVia;

/** Receives the events of JsonWriterAdapter's JSON writer (the on* twins of WriterEvents). */
public interface WriterListener {
    void onState(int state);

    void onMessage(int type, String key);

    /**
     * cancel is passed as an array so that a listener can write a flag into it for the caller to
     * read.
     */
    void onRequest(int type, int event, boolean[] cancel);

    void onValue(String jsonString, String escapedString);

    void onError(int type, String msg, String data);

    void onProgress(int type, long offset, long length, int progress);

    void onData(byte[] encodedData, String error, String errorMsg, String val, boolean[] cancel);

    void onText(String msg);

    void onEnd(int status);

    void onChunk(int type, long offset, int length, byte[] data);
}
