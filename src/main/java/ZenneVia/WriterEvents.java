/*
 * Declares the callbacks a JSON component raises. Each fire method has an on twin in
 * WriterListener that takes exactly the same parameters.
 */
package ZenneVia;

/** The events of a JsonComponent; JsonWriterAdapter forwards them to its WriterListener. */
public interface WriterEvents {
    void fireState(int state);

    void fireMessage(int type, String key);

    /**
     * cancel is an array, so the code that handles the event can set an element and the caller
     * will see the change.
     */
    void fireRequest(int type, int event, boolean[] cancel);

    void fireValue(String jsonString, String escapedString);

    void fireError(int type, String msg, String data);

    void fireProgress(int type, long offset, long length, int progress);

    void fireData(byte[] encodedData, String error, String errorMsg, String val, boolean[] cancel);

    void fireText(String msg);

    void fireEnd(int status);

    void fireChunk(int type, long offset, int length, byte[] data);
}
