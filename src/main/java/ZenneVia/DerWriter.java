/*
 * Builds a DER encoding in memory by nesting buffers. begin saves the current buffer and tag and
 * starts a fresh buffer for the element's content; end takes them back and writes the tag, the
 * definite length and that content into the enclosing buffer. The primitive writers each put one
 * complete element into the current buffer. toByteArray returns only the current level, so every
 * begin needs its end before the result is read.
 */
package ZenneVia;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/** Writes DER: begin(tag) opens an element whose content is what is written until end(). */
class DerWriter {
    /**
     * The buffer of the innermost open element; outer holds the enclosing buffers and tags holds
     * their tags, pushed and popped in step.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayDeque<ByteArrayOutputStream> outer = new ArrayDeque<>();
    private final ArrayDeque<Integer> tags = new ArrayDeque<>();

    public void begin(int tag) {
        this.tags.push(tag);
        this.outer.push(this.out);
        this.out = new ByteArrayOutputStream();
    }

    public void end() {
        byte[] content = this.out.toByteArray();
        this.out = this.outer.pop();
        element(this.tags.pop(), content);
    }

    /** Makes everything written so far the content of one element with the given tag. */
    public void wrapWithTag(int tag) {
        byte[] content = this.out.toByteArray();
        this.out.reset();
        element(tag, content);
    }

    private void element(int tag, byte[] content) {
        this.out.write(tag);
        int length = content.length;
        // Lengths above 127 use the long form: 0x80 ORed with the count of length bytes, then the
        // length big-endian. For 300 (0x012C) count is 2, giving 82 01 2C, while 127 stays the
        // single byte 7F.
        if (length > 0x7f) {
            int count = 0;
            for (int rest = length; rest > 0; rest >>>= 8) {
                count++;
            }
            this.out.write(0x80 | count);
            while (count-- > 0) {
                this.out.write(length >>> (8 * count));
            }
        } else {
            this.out.write(length);
        }
        this.out.writeBytes(content);
    }

    /** Appends DER already encoded. */
    public void write(byte[] encoded) {
        this.out.writeBytes(encoded);
    }

    public void writeOid(String oid) {
        try {
            write(new Oid(oid).getDER());
        } catch (GSSException e) {
            throw new ApiException(446, "Invalid object identifier: " + oid);
        }
    }

    public void writeInteger(BigInteger value) {
        // toByteArray gives the minimal two's-complement bytes INTEGER content needs, so 128
        // becomes 02 02 00 80.
        element(2, value.toByteArray());
    }

    public void writeNull() {
        element(5, EmptyBytes.EMPTY);
    }

    public void writeBoolean(boolean value) {
        // DER encodes TRUE as FF and FALSE as 00.
        element(1, new byte[] {(byte) (value ? 0xff : 0)});
    }

    public void writeOctetString(byte[] value) {
        element(4, value);
    }

    /** A UTF8String. */
    public void writeString(String value) {
        element(12, value.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] toByteArray() {
        return this.out.toByteArray();
    }

    // the other names the structures call the same operations by
    public void writeTag(int tag) { begin(tag); }
    public void beginConstructed(int tag) { begin(tag); }
    public void beginSequence() { begin(0x30); }
    public void beginBlock() { begin(0x30); }
    public void beginList() { begin(0x30); }
    public void endSequence() { end(); }
    public void endConstructed() { end(); }
    public void endBlock() { end(); }
    public void endList() { end(); }
    public void writeHeader(int tag) { wrapWithTag(tag); }
    public void writeBytes(byte[] encoded) { write(encoded); }
    public void writeTrailingBytes(byte[] encoded) { write(encoded); }
}
