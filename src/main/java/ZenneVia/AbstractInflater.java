/*
 * Holds the shared state of a streaming compressor: the caller hands input over with setInput,
 * subclasses pull it through readByte inside deflate and write into the BitBuffer, and callers
 * drain the output with readInto or flushInto. The state field is 0 after reset, 1 after
 * setFlushMode and 3 after setFinishMode, and isDone tests for 2 with nothing left buffered.
 */
package ZenneVia;

abstract class AbstractInflater {
    byte[] buffer;
    int bufferStart;
    int bufferEnd;
    byte[] inputData;
    int inputPos;
    int inputEnd;
    long totalRead;
    BitBuffer stream;
    int state;

    public void reset() {
        this.state = 0;
        this.totalRead = 0L;
        this.stream.reset();
        this.bufferStart = 1;
        this.bufferEnd = 1;
    }

    public boolean isInputExhausted() {
        return this.inputPos == this.inputEnd && this.stream.isEmpty();
    }

    public boolean isDone() {
        return this.state == 2 && this.stream.isEmpty();
    }

    public boolean isIdle() {
        return this.state == 0 && this.stream.isEmpty();
    }

    public int readInto(byte[] data, int offset, int len) {
        int kept = this.stream.readInto(data, offset, len);
        this.totalRead += kept;
        return kept;
    }

    public int flushInto(byte[] data, int offset, int len) {
        // Pending bits are closed by an empty stored block: a three-bit zero header, byte
        // alignment, then length 0 and its complement 65535, so the output ends on a byte boundary
        // before it is read out.
        if (this.stream.bitCount > 0) {
            this.stream.writeBits(0, 3);
            this.stream.flushBits();
            this.stream.writeBits(0, 16);
            this.stream.writeBits(65535, 16);
        }

        return this.stream.readInto(data, offset, len);
    }

    public abstract int deflate(byte[] data, int offset, int len) throws ApiException;

    public void setInput(byte[] data, int offset, int len) {
        this.inputData = data;
        this.inputPos = offset;
        this.inputEnd = offset + len;
    }

    public void setFlushMode() {
        this.state = 1;
    }

    public void setFinishMode() {
        this.state = 3;
    }

    int readByte() {
        return !this.isInputExhausted() ? this.inputData[this.inputPos++] & 255 : -1;
    }
}
