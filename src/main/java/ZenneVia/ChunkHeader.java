package ZenneVia;

/** The Holder of an attribute certificate (RFC 5755 4.1): its [0] baseCertificateID; the other choices are skipped. */
class ChunkHeader {
    public MessagePacket baseCertificateId;

    public void read(DerReader reader) {
        reader.beginSequence();
        if (reader.hasMore() && reader.peekTag() == 0xA0) {
            this.baseCertificateId = new MessagePacket();
            this.baseCertificateId.readFrom(reader, 0xA0);
        }
        reader.endSequence();
    }
}
