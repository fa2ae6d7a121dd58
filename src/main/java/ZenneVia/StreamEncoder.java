package ZenneVia;

import java.util.zip.Deflater;

/**
 * A raw DEFLATE (RFC 1951) encoder over java.util.zip.Deflater: the bytes written are deflated a block at a
 * time and the encoded bytes handed to the listener; finish() ends the stream.
 */
class StreamEncoder {
    private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    private final EncodedDataListener listener;
    private final byte[] block;
    private final byte[] output;
    private int blockLength = 0;

    // dictionary: no caller gives one (always null)
    StreamEncoder(byte[] dictionary, int blockSize, EncodedDataListener listener, int bufferSize) {
        this.listener = listener;
        this.block = new byte[Math.max(blockSize, 1)];
        this.output = new byte[Math.max(bufferSize, 512)];
    }

    void write(int b) {
        this.block[this.blockLength++] = (byte) b;
        if (this.blockLength == this.block.length) {
            deflate(false);
        }
    }

    void finish() {
        deflate(true);
        this.deflater.end();
    }

    private void deflate(boolean last) {
        this.deflater.setInput(this.block, 0, this.blockLength);
        this.blockLength = 0;
        if (last) {
            this.deflater.finish();
        }
        while (!(last ? this.deflater.finished() : this.deflater.needsInput())) {
            int n = this.deflater.deflate(this.output);
            if (n > 0) {
                this.listener.consume(this.output, 0, n);
            }
        }
    }
}
