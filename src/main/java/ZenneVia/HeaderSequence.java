/*
 * Keeps a decoded SEQUENCE as the exact bytes it spanned in the input, so that encode writes back
 * what decode read instead of rebuilding it.
 */
package ZenneVia;

import java.util.Arrays;

/** A SEQUENCE part of a SequenceRecord, kept as its DER encoding. */
class HeaderSequence extends AbstractSequence {
    /**
     * Until decode has run, encode writes this default array.
     */
    private byte[] encoded = EmptyBytes.EMPTY;

    @Override
    public void encode(DerWriter writer) {
        writer.write(this.encoded);
    }

    @Override
    protected int decodeElement(byte[] data, int off) {
        return decodeTrailer(data, off);
    }

    @Override
    public int decode(byte[] data, int off) {
        int next = super.decode(data, off);
        this.encoded = Arrays.copyOfRange(data, off, next);
        return next;
    }
}
