package ZenneVia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream whose bytes go through a pipeline (a CompressingWriter) to its raw output; close() finishes
 * the pipeline and closes the raw output.
 */
abstract class FramedOutputStreamBase extends OutputStream {
    protected FrameOutput rawOutput;
    protected CompressingWriter pipeline;
    // set once the subclass has built rawOutput and pipeline
    protected boolean initialized = false;

    @Override
    public void write(int b) throws IOException {
        // A subclass must override write(byte[], int, int), since OutputStream's own version
        // writes each byte through write(int) and would call back here.
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void flush() throws IOException {
        // The pipeline is flushed first, so its buffered bytes reach rawOutput before rawOutput is
        // flushed.
        flushInternal();
        this.rawOutput.flush();
    }

    @Override
    public void close() throws IOException {
        // Before initialization, and after a first close, close does nothing.
        if (this.initialized) {
            try {
                this.pipeline.finish();
                closeInternal();
            } finally {
                // rawOutput is closed even when finish or closeInternal throws. The flag is
                // cleared as well, so a second close does not repeat the work.
                this.rawOutput.close();
                this.initialized = false;
            }
        }
    }

    protected abstract void flushInternal() throws IOException;

    protected abstract void closeInternal() throws IOException;
}
