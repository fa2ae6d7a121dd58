package ZenneVia;

/**
 * The message-imprint hash algorithm of an RFC 3161 TSTInfo, read from the whole TSTInfo
 * (version, policy, messageImprint; the fields after it are skipped).
 */
class AlgorithmIdentifier extends AlgorithmIdentifier2 {
    public byte[] hashedMessage = EmptyBytes.EMPTY;

    public void readFrom(DerReader reader) {
        reader.beginSequence();
        reader.readInt();
        reader.readOid();
        reader.beginSequence();
        read(reader);
        this.hashedMessage = reader.readOctetString();
        reader.endSequence();
        reader.endSequence();
    }
}
