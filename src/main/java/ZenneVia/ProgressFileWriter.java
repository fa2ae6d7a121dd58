/*
 * A writer sink that passes written byte ranges to writeChunk with the current write flags and
 * state. It also exposes text, a file comment and a progress-event switch as properties. The
 * source object is kept as owner only when it is an OwnerComponent.
 */
package ZenneVia;

import java.io.InputStream;

public class ProgressFileWriter extends BaseWriter implements WriterSink {
    private InputStream input = null;
    private String fileComment = "";
    private String text = "";
    private byte[] buffer = ProgressFileWriter.defaultBuffer;

    public ProgressFileWriter(Object source, Object receiver) {
        super(receiver);
        if (source instanceof OwnerComponent) {
            this.owner = (OwnerComponent) source;
        }
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        // Only the range that starts at offset and runs length bytes is passed on, together with
        // its length.
        writeChunk(ByteSlices.slice(data, offset, offset + length), length, this.writeFlags, this.writeState);
    }

    public void setText(String value) throws ApiException {
        // Setting text while state is 2 calls raiseError with code 125 before the text is
        // normalized.
        if (this.state == 2) {
            raiseError(125, "Component is busy.");
        }
        this.text = normalizeText(value);
    }

    @Override
    protected String handleProperty(PropertyRequest property) throws ApiException {
        // A get returns the current value as text; a set stores it and returns an empty string.
        // Unrecognized property names go to the base class.
        if (property.is("writetoprogressevent")) {
            if (property.isGet()) {
                return "" + getWriteToProgressEvent();
            }
            setWriteToProgressEvent(property.getValue());
            return "";
        } else if (property.is("FileComment")) {
            if (property.isGet()) {
                return this.fileComment;
            }
            this.fileComment = property.getText();
            return "";
        } else {
            return super.handleProperty(property);
        }
    }

    @Override
    protected void onReset() {
    }
}
