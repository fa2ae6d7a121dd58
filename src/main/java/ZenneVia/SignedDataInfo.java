package ZenneVia;

/**
 * CMS SignedData (RFC 5652 5.1): version, digest algorithms, the encapsulated content, the certificates
 * and the signer infos (each kept as DER); CRLs are skipped.
 */
class SignedDataInfo {
    public int version;
    public DigestAlgorithmSet digestAlgorithms = new DigestAlgorithmSet();
    public ContentInfoReader encapContentInfo = new ContentInfoReader();
    public TaggedEntryList certificates = new TaggedEntryList(0xA0);
    public TaggedEntryList signerInfos = new TaggedEntryList(0x31);

    public void decode(DerReader reader) {
        reader.beginSequence();
        this.version = reader.readInt();
        this.digestAlgorithms.decode(reader);
        this.encapContentInfo.readFrom(reader);
        if (reader.peekTag() == 0xA0) {
            this.certificates.read(reader);
        }
        if (reader.peekTag() == 0xA1) {
            reader.readBytes();
        }
        this.signerInfos.read(reader);
        reader.endSequence();
    }
}
