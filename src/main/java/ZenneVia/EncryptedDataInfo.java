package ZenneVia;

/** CMS EncryptedData (RFC 5652 8): version and EncryptedContentInfo; unprotected attributes are skipped. */
class EncryptedDataInfo {
    public int version;
    public String contentType = "";
    public AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmIdentifier();
    public byte[] encryptedContent;

    public void decode(DerReader reader) {
        // The fields are read in their encoded order; any other order breaks the decoding.
        reader.beginSequence();
        this.version = reader.readInt();
        readEncryptedContent(reader);
        reader.endSequence();
    }

    /** EncryptedContentInfo: content type, algorithm and the optional [0] IMPLICIT encrypted content. */
    protected void readEncryptedContent(DerReader reader) {
        reader.beginSequence();
        this.contentType = reader.readOid();
        this.contentEncryptionAlgorithm.read(reader);
        // The encrypted content is optional; when it is absent, encryptedContent stays null.
        if (reader.hasMore()) {
            // 0x80 is the context-specific [0] tag; being IMPLICIT, its octets are the content
            // itself.
            reader.enter(0x80);
            this.encryptedContent = reader.readRemaining();
            reader.leave();
        }
        reader.endSequence();
    }
}
