/*
 * Fills its fields from one DER sequence in a fixed order: version, chunk header, metadata,
 * descriptor, payload octets, extra data and entries, then an optional bit string and an optional
 * list. Each field holds its default until read runs.
 */
package ZenneVia;

import java.util.Vector;

class RowMessage {
    public int version = 1;
    public ChunkHeader chunkHeader = new ChunkHeader();
    public ValueHolder metadata = new ValueHolder();
    public AlgorithmIdentifier descriptor = new AlgorithmIdentifier();
    public byte[] payload = EmptyBytes.EMPTY;
    public ExtraData extra = new ExtraData();
    public TaggedEntryList entries = new TaggedEntryList(48);
    public byte[] signature = null;
    public Vector<TypedRecord> items = null;

    public void read(DerReader derReader) {
        derReader.beginSequence();

        version = derReader.readInt();
        chunkHeader.read(derReader);
        metadata.read(derReader);
        descriptor.read(derReader);
        payload = derReader.readOctetString();
        extra.read(derReader);
        entries.read(derReader);

        // Tag 3 is DER BIT STRING; when it is absent, signature stays null.
        if (derReader.hasMore() && derReader.peekTag() == 3) {
            signature = derReader.readBitString();
        }

        // Tag 48 (0x30) is a constructed SEQUENCE; items is created only when one is present, so
        // otherwise it stays null.
        if (derReader.hasMore() && derReader.peekTag() == 48) {
            items = new Vector<TypedRecord>();
            TypedRecord.readList(derReader, items);
        }

        derReader.endSequence();
    }
}
