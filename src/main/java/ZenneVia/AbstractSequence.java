package ZenneVia;

/** A SEQUENCE decoded in place from a byte array: the subclass decodes its elements from the content's start. */
abstract class AbstractSequence {
    protected int tag = 0x30;
    /** Whether the last decode found this sequence and all of its elements. */
    public boolean matched;
    private int end;

    public abstract void encode(DerWriter writer) throws ApiException;

    /** Decodes the elements from off; returns the offset after the last one it decoded. */
    protected abstract int decodeElement(byte[] data, int off);

    /** Decodes the element at off; returns the offset after it, or off when it is not this sequence. */
    public int decode(byte[] data, int off) {
        DerReader reader = new DerReader(data);
        reader.pos = off;
        this.matched = reader.hasMore() && reader.peekTag() == this.tag;
        if (!this.matched) {
            return off;
        }
        reader.enter(this.tag);
        this.end = reader.limit;
        this.matched = false;
        decodeElement(java.util.Arrays.copyOf(data, this.end), reader.pos);
        return this.matched ? this.end : off;
    }

    /** Skips the elements that follow the known ones (an extension trailer): all were found; returns the sequence's end. */
    int decodeTrailer(byte[] data, int off) {
        this.matched = true;
        return this.end;
    }
}
