package ZenneVia;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Reads DER from a byte array: enter(tag) steps into an element, the reads that follow stay inside it until
 * leave(); a tag other than the one expected, or a length past the end, throws an ApiException (446).
 */
class DerReader {
    private final byte[] data;
    // package access: AbstractSequence decodes in place from a given offset
    int pos;
    int limit;
    private int mark;
    private final ArrayDeque<Integer> limits = new ArrayDeque<>();

    public DerReader(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    /** Steps into the next element, which must carry the given tag. */
    public void enter(int tag) {
        int end = header(tag);
        this.limits.push(this.limit);
        this.limit = end;
    }

    /** Leaves the innermost element entered, skipping what of it was not read. */
    public void leave() {
        this.pos = this.limit;
        this.limit = this.limits.pop();
    }

    public boolean hasMore() {
        return this.pos < this.limit;
    }

    public int peekTag() {
        if (!hasMore()) {
            throw error("truncated data");
        }
        return this.data[this.pos] & 0xff;
    }

    /** Reads the tag and length of the next element, checks the tag and returns where its content ends. */
    private int header(int tag) {
        int found = peekTag();
        if (found != tag) {
            throw error(String.format("expected tag 0x%02X, found 0x%02X", tag, found));
        }
        this.pos++;
        int length = nextByte();
        if (length > 0x7f) {
            int count = length & 0x7f;
            if (count == 0 || count > 3) {
                throw error("unsupported length form");
            }
            for (length = 0; count > 0; count--) {
                length = (length << 8) | nextByte();
            }
        }
        if (length > this.limit - this.pos) {
            throw error("truncated data");
        }
        return this.pos + length;
    }

    private int nextByte() {
        if (!hasMore()) {
            throw error("truncated data");
        }
        return this.data[this.pos++] & 0xff;
    }

    private static ApiException error(String text) {
        return new ApiException(446, "Invalid DER data: " + text);
    }

    /** The content of the next element, which must carry the given tag. */
    private byte[] content(int tag) {
        int end = header(tag);
        byte[] value = Arrays.copyOfRange(this.data, this.pos, end);
        this.pos = end;
        return value;
    }

    /** The whole next element: tag, length and content. */
    public byte[] readBytes() {
        int start = this.pos;
        this.pos = header(peekTag());
        return Arrays.copyOfRange(this.data, start, this.pos);
    }

    /** Everything left in the current element. */
    public byte[] readRemaining() {
        byte[] rest = Arrays.copyOfRange(this.data, this.pos, this.limit);
        this.pos = this.limit;
        return rest;
    }

    public BigInteger readBigInteger() {
        return new BigInteger(content(2));
    }

    /** An INTEGER, an ENUMERATED or an implicitly tagged integer ([n] primitive). */
    public int readInt() {
        int tag = peekTag();
        return new BigInteger(content(tag == 10 || (tag & 0xe0) == 0x80 ? tag : 2)).intValueExact();
    }

    public String readOid() {
        int start = this.pos;
        content(6);
        try {
            return new Oid(Arrays.copyOfRange(this.data, start, this.pos)).toString();
        } catch (GSSException e) {
            throw error("bad object identifier");
        }
    }

    /** A character string (UTF8String, PrintableString, IA5String, ...) or a time (UTCTime, GeneralizedTime). */
    public String readString() {
        int tag = peekTag();
        return new String(content(tag == 12 || (tag >= 18 && tag <= 26) ? tag : 12), StandardCharsets.UTF_8);
    }

    public boolean readBoolean() {
        return content(1)[0] != 0;
    }

    public void readNull() {
        content(5);
    }

    public byte[] readOctetString() {
        return content(4);
    }

    /** The bits of a BIT STRING, without its unused-bits octet. */
    public byte[] readBitString() {
        byte[] value = content(3);
        return Arrays.copyOfRange(value, 1, value.length);
    }

    /** Marks the current position; readMarked() returns the bytes read since. */
    public void mark() {
        this.mark = this.pos;
    }

    public byte[] readMarked() {
        return Arrays.copyOfRange(this.data, this.mark, this.pos);
    }

    // the other names the structures call the same operations by
    public void begin(int tag) { enter(tag); }
    public void beginTag(int tag) { enter(tag); }
    public void beginTagged(int tag) { enter(tag); }
    public void beginConstructed(int tag) { enter(tag); }
    public void enterTag(int tag) { enter(tag); }
    public void expect(int tag) { enter(tag); }
    public void beginSequence() { enter(0x30); }
    public void enterSequence() { enter(0x30); }
    public void beginBlock() { enter(0x30); }
    public void beginList() { enter(0x30); }
    public void end() { leave(); }
    public void endSequence() { leave(); }
    public void leaveSequence() { leave(); }
    public void exitSequence() { leave(); }
    public void endBlock() { leave(); }
    public void endList() { leave(); }
    public void endTag() { leave(); }
    public void endTagged() { leave(); }
    public void endConstructed() { leave(); }
    public void close() { leave(); }
    public boolean hasRemaining() { return hasMore(); }
    public boolean hasContent() { return hasMore(); }
    public String readObjectId() { return readOid(); }
    public int readInteger() { return readInt(); }
    public byte[] readOctets() { return readOctetString(); }
    public byte[] readElement() { return readBytes(); }
    public byte[] readValue() { return readBytes(); }
    public byte[] readTrailingBytes() { return readRemaining(); }
    public void markStart() { mark(); }
    public byte[] getMarkedBytes() { return readMarked(); }
}
