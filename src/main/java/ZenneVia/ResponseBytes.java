package ZenneVia;

/** OCSP ResponseBytes (RFC 6960 4.2.1): the response type and the response it names, still encoded. */
class ResponseBytes {
    public String responseType = "";
    public byte[] response = EmptyBytes.EMPTY;

    public void decode(DerReader reader) {
        reader.beginSequence();
        this.responseType = reader.readOid();
        this.response = reader.readOctetString();
        reader.endSequence();
    }
}
