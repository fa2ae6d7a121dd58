package ZenneVia;

/** pkcs-12PbeParams (RFC 7292 C): salt and iteration count. */
class Pkcs12PbeParameters {
    public byte[] salt = EmptyBytes.EMPTY;
    public int iterations;

    public void read(DerReader reader) {
        reader.beginSequence();
        this.salt = reader.readOctetString();
        this.iterations = reader.readInt();
        reader.endSequence();
    }
}
