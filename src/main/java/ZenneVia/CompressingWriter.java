package ZenneVia;

import java.io.IOException;

/**
 * Compresses what is written with its compressor; the compressor hands the compressed bytes to its sink, which
 * passes them back to writeDirect for the raw output.
 */
class CompressingWriter {
    private final FrameOutput output;
    private final BlockCompressor compressor;

    CompressingWriter(FrameOutput output, BlockCompressor compressor) {
        this.output = output;
        this.compressor = compressor;
    }

    void write(byte[] data, int offset, int length) {
        this.compressor.setInput(data, offset, length);
        // No output buffer is given: the compressed bytes reach the output only through the sink
        // and writeDirect.
        this.compressor.deflate(null, 0, 0);
    }

    void writeDirect(byte[] data, int length) throws IOException {
        // Bypasses the compressor; the compressor's sink hands its bytes here.
        this.output.write(data, 0, length);
    }

    // ends the compressed stream (the compressor's flush mode finishes it)
    void finish() {
        // The flush mode must be set before the last deflate, so that this deflate ends the
        // stream.
        this.compressor.setFlushMode();
        this.compressor.deflate(null, 0, 0);
    }
}
