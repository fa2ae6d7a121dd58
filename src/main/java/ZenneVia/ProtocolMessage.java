/*
 * Mutable record for a tagged DER structure made of a version, a header entry, an algorithm body
 * and trailing checksum bytes. Defaults are version 4 and empty parts until readFrom fills them.
 */
package ZenneVia;

class ProtocolMessage {

    public int formatVersion;
    public EncodedEntry header;
    public AlgorithmIdentifier body;
    public byte[] checksum;

    public ProtocolMessage() {
        this.formatVersion = 4;
        this.header = new EncodedEntry();
        this.body = new AlgorithmIdentifier();
        this.checksum = EmptyBytes.EMPTY;
    }

    /**
     * Fields are read in fixed order inside the tagged element. The checksum takes every byte left
     * before leave.
     */
    public void readFrom(DerReader reader, int tag) {
        reader.enter(tag);
        this.formatVersion = reader.readInt();
        this.header.readFrom(reader);
        this.body.read(reader);
        this.checksum = reader.readRemaining();
        reader.leave();
    }
}
