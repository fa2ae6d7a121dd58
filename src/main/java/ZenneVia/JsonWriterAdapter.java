/*
 * Wraps a JsonComponent. The constructor sets the component up with fixed defaults, and
 * writeString, writeMessage and readString forward to it. Each fire method relays an event to an
 * optional WriterListener. The component is built with this adapter and with the owner, or with
 * the adapter itself when owner is null.
 */
package ZenneVia;

public class JsonWriterAdapter implements WriterEvents {
    private JsonComponent writer = null;
    private WriterListener listener = null;

    public JsonWriterAdapter() {
        this(null);
    }

    /**
     * callback may be null; every fire method then does nothing.
     */
    public JsonWriterAdapter(WriterListener callback) {
        this(callback, null);
    }

    public JsonWriterAdapter(WriterListener callback, Object owner) {
        this.listener = callback;
        try {
            this.writer = new JsonComponent(this, owner == null ? this : owner);
            // initializing is true only while the default setters run. If any setter throws
            // ApiException, the exception is dropped, the later setters are skipped, and the flag
            // is still reset below.
            this.writer.initializing = true;
            this.writer.setAutoFlush(false);
            this.writer.setOutputFile("");
            this.writer.setIndentLevel(0);
            this.writer.setInputData("");
            this.writer.setOverwrite(false);
            this.writer.setValidationMode(0);
            this.writer.setTimeout(60);
        } catch (ApiException e) {
        }
        this.writer.initializing = false;
    }

    /**
     * ApiException from the component is rethrown as RuntimeProtocolException, so callers need no
     * throws clause.
     */
    public void writeString(String value) {
        try {
            this.writer.send(new TextMessage(value));
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Sends a message carrying type, key and category, with the same exception conversion as
     * writeString.
     */
    public void writeMessage(int type, String key, String category, String value) {
        try {
            this.writer.send(new TextMessage(type, key, category, value));
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Returns the component's config value for the key, with the same exception conversion.
     */
    public String readString(String key) {
        try {
            return this.writer.config(key);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    @Override
    public void fireState(int state) {
        if (this.listener != null) {
            this.listener.onState(state);
        }
    }

    @Override
    public void fireMessage(int type, String key) {
        if (this.listener != null) {
            this.listener.onMessage(type, key);
        }
    }

    @Override
    public void fireRequest(int type, int event, boolean[] cancel) {
        // The cancel array is passed on as is, so any element the listener sets is seen by the
        // component that raised the event.
        if (this.listener != null) {
            this.listener.onRequest(type, event, cancel);
        }
    }

    @Override
    public void fireValue(String jsonString, String escapedString) {
        if (this.listener != null) {
            this.listener.onValue(jsonString, escapedString);
        }
    }

    @Override
    public void fireError(int type, String msg, String data) {
        if (this.listener != null) {
            this.listener.onError(type, msg, data);
        }
    }

    @Override
    public void fireProgress(int type, long offset, long length, int progress) {
        if (this.listener != null) {
            this.listener.onProgress(type, offset, length, progress);
        }
    }

    @Override
    public void fireData(byte[] encodedData, String error, String errorMsg, String val, boolean[] cancel) {
        // Data event relayed with its cancel array shared in the same way as fireRequest.
        if (this.listener != null) {
            this.listener.onData(encodedData, error, errorMsg, val, cancel);
        }
    }

    @Override
    public void fireText(String msg) {
        if (this.listener != null) {
            this.listener.onText(msg);
        }
    }

    @Override
    public void fireEnd(int status) {
        if (this.listener != null) {
            this.listener.onEnd(status);
        }
    }

    @Override
    public void fireChunk(int type, long offset, int length, byte[] dat) {
        if (this.listener != null) {
            this.listener.onChunk(type, offset, length, dat);
        }
    }
}
