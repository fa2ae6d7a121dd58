package ZenneVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Classe che consente un accesso in lettura bufferizzato ad un InputStream
 */
public class SlidingWindowBuffer {

    /**
     * An byte array used for storing the data contained in the window buffer.
     */
    public byte[] buffer;

    /**
     * Input stream from which data is read as needed in order to keep the
     * buffer filled.
     */
    InputStream input;

    /**
     * The cursor position up to which data can be read without refilling the
     * buffer.
     */
    int readLimit;

    /**
     * Flag which indicates whether or not the end of the stream has been
     * reached.
     */
    boolean endReached;

    /**
     * Buffer position beyond which the buffer is shifted before it is
     * refilled.
     */
    int matchLimit;

    /**
     * Offset in the buffer at which the current window starts.
     */
    public int bufferStart;

    /**
     * The size of the character buffer.
     */
    public int bufferSize;

    /**
     * This is the offset in the buffer at which the scanning process is
     * currently positioned.
     */
    public int cursor;

    int leftKeep; /* lookbehind length */
    int rightKeep; /* lookAhead length  */

    /**
     * This indicates the amount of buffered data in the character buffer.
     */
    public int filled;

    /**
     * Shift the buffer as far to the left as we can, without losing anything
     * that we need.
     */
    public void shiftBuffer() {
        // number of bytes that can be dropped, keeping one extra byte if
        // possible
        int shiftSize
                = bufferStart + cursor - leftKeep;
        // Keeps leftKeep + 1 bytes behind the cursor. With bufferStart 0, cursor 100 and leftKeep
        // 32, 67 bytes are dropped and 33 are kept.
        if (shiftSize > 0) {
            shiftSize--;
        }

        // count the bytes that are still needed
        int keep
                = bufferStart + filled - shiftSize;

        int offset;
        for (offset = 0; offset < keep; offset++) {
            buffer[offset] = buffer[shiftSize + offset];
        }

        // adjust buffer position
        bufferStart -= shiftSize;
    }

    /**
     * Read from the input stream until the buffer is full or the end of the
     * stream is reached.
     */
    public void fillBuffer() throws IOException {
        // don't do anything if we are already at the end
        if (endReached) {
            return;
        }

        // fill up the buffer
        int needCount;

        // Free space after the last filled byte. With bufferSize 1000, bufferStart -67 and filled
        // 500, data ends at index 433, so 567 bytes are needed.
        needCount = (0 - bufferStart) + bufferSize - filled;

        // A single read may return fewer bytes than asked, so reading repeats until the buffer is
        // full or the stream ends.
        while (needCount != 0) {
            int read = input.read(buffer, bufferStart + filled, needCount);
            if (read == -1) {
                /* end of stream: everything filled can be read, but not
                   beyond the match limit */
                readLimit = filled;
                // At end of stream the cursor may still not pass matchLimit, so the lookahead area
                // is never scanned as a match start.
                if (bufferStart + readLimit > matchLimit) {
                    readLimit = matchLimit - bufferStart;
                }
                endReached = true;
                return;
            } else {
                filled += read;
                if (filled >= cursor + rightKeep) {
                    // rightKeep bytes are held back so that a match at the read limit can still
                    // look ahead into filled data.
                    readLimit = filled - rightKeep;
                }
            }

            needCount = (0 - bufferStart) + bufferSize - filled;
        }
    }

    /**
     * The trick here is to free the buffer object so that garbage collections
     * will free the buffer.
     */
    void freeBuffer() {
        buffer = null;
    }

    /**
     * Initialize the Buffer.
     */
    public void setupBuffer(int lookBehindOffset, int lookAheadLength, int keepLength) {
        leftKeep
                = lookBehindOffset;
        rightKeep
                = lookAheadLength;
        int newBufferSize
                = lookBehindOffset + lookAheadLength + keepLength;
        // The array is reallocated only when the size changes; otherwise old contents stay until
        // overwritten.
        if (buffer == null || bufferSize != newBufferSize) {
            freeBuffer();
            bufferSize = newBufferSize;
            buffer = new byte[bufferSize];
        }

        // The last lookAheadLength bytes are reserved as lookahead for matches that start before
        // matchLimit.
        matchLimit = bufferSize - lookAheadLength;
    }

    /**
     * Sets the input stream from which the data is taken.
     */
    public void setInputStream(InputStream inputStream) {
        input = inputStream;
    }

    /**
     * Release the input stream.
     */
    public void releaseInputStream() {
        input = null;
    }

    /**
     * Reset the buffer positions and fill the buffer from the input stream.
     */
    public void reset() throws IOException {
        bufferStart = 0;
        cursor = 0;
        filled = 0;
        endReached = false;

        fillBuffer();
    }

    /**
     * Advance the sequence by incrementing the cursor position. If the cursor
     * position increments beyond the filled space, read in more data from the
     * sequence.
     */
    public void advance() throws IOException {
        cursor++;
        if (cursor > readLimit) {
            // The buffer is shifted only once the cursor is past matchLimit; each advance past
            // readLimit then refills.
            if (bufferStart + cursor > matchLimit) {
                shiftBuffer();
            }
            fillBuffer();
        }
    }

    /**
     * Gets the byte at the given offset from the cursor.
     *
     * @return the byte
     */
    public byte byteAt(int offset) {
        // A negative offset reads lookbehind bytes; only the array's own bounds are checked.
        return buffer[bufferStart + cursor + offset];
    }

    /**
     * Compares the bytes at the cursor plus position with the bytes
     * (offset + 1) positions before them.
     *
     * @return the number of matching bytes, at most max
     */
    public int getMatchLength(int position,
            int offset,
            int max) {
        /* Near the end of the stream, compare only the filled bytes. */
        if (endReached && (cursor + position + max) > filled) {
            // max is clamped to the filled data and can become 0 or negative, which returns 0.
            max = filled - (cursor + position);
        }

        // Offset 0 means the byte just before; position 0 with offset 2 compares cursor + i with
        // cursor + i - 3.
        offset++;

        int i;

        for (i = 0; i < max; i++) {
            if (buffer[bufferStart + cursor + position + i] != buffer[bufferStart + cursor + position + i - offset]) {
                break;
            }
        }
        return i;
    }

    /**
     * Return the number of characters which can be read from the buffer.
     */
    public int available() {
        return filled - cursor;
    }

    /**
     * This method discards the given number of bytes in the buffer.
     */
    public void discard(int count) {
        // The window start moves forward by count while cursor, filled and readLimit drop by the
        // same amount, so bufferStart + cursor points at the same byte.
        bufferStart += count;
        readLimit -= count;
        cursor -= count;
        filled -= count;
    }
}
