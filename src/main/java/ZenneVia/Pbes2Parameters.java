package ZenneVia;

/** PBES2-params (RFC 8018 A.4): the key derivation function (PBKDF2 and its parameters) and the encryption scheme. */
class Pbes2Parameters {
    public AlgorithmIdentifier keyDerivationFunc = new AlgorithmIdentifier();
    public AlgorithmIdentifier encryptionScheme = new AlgorithmIdentifier();

    /**
     * The fields are read and written in the order of the SEQUENCE: keyDerivationFunc, then
     * encryptionScheme.
     */
    public void read(DerReader reader) {
        reader.beginSequence();
        this.keyDerivationFunc.read(reader);
        this.encryptionScheme.read(reader);
        reader.endSequence();
    }

    public void write(DerWriter writer) {
        writer.beginSequence();
        this.keyDerivationFunc.write(writer);
        this.encryptionScheme.write(writer);
        writer.endSequence();
    }
}
