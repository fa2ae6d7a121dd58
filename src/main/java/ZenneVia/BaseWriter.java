package ZenneVia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the component writers. writeChunk writes to the receiver (an OutputStream) and, with
 * WriteToProgressEvent on, tells the owner where each chunk starts and how long it is. config("Name=Value")
 * sets a property and config("Name") reads it, through handleProperty.
 */
public abstract class BaseWriter {
    static final byte[] defaultBuffer = EmptyBytes.EMPTY;

    protected OwnerComponent owner;
    // 2 = busy: a chunk is being written
    protected int state = 0;
    // writeChunk's flags: no caller sets one
    protected int writeFlags = 0;
    // the state while a chunk is written
    protected int writeState = 2;
    private final Object receiver;
    private boolean writeToProgressEvent = false;
    private long written = 0;

    protected BaseWriter(Object receiver) {
        this.receiver = receiver;
    }

    public String config(String setting) {
        return handleProperty(new PropertyRequest(setting));
    }

    protected String handleProperty(PropertyRequest property) {
        throw new ApiException("Unknown property: " + property.getName());
    }

    public boolean getWriteToProgressEvent() {
        return this.writeToProgressEvent;
    }

    public void setWriteToProgressEvent(String value) {
        this.writeToProgressEvent = StringUtils.toBoolean(value, false);
    }

    protected void writeChunk(byte[] data, int length, int flags, int state) {
        int previous = this.state;
        this.state = state;
        try {
            if (this.receiver instanceof OutputStream) {
                ((OutputStream) this.receiver).write(data, 0, length);
            }
            if (this.writeToProgressEvent && this.owner != null) {
                this.owner.onProgress(this.written, length);
            }
            this.written += length;
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            this.state = previous;
        }
    }

    protected void raiseError(int code, String text) {
        throw new ApiException(code, text);
    }

    protected String normalizeText(String value) {
        return value == null ? "" : value;
    }

    protected abstract void onReset();
}
