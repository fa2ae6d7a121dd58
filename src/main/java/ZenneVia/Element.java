package ZenneVia;

/** One DER element kept as its encoding (an element of a SetType, a GeneralName, a name's RDN). */
class Element {
    protected byte[] encoded = EmptyBytes.EMPTY;

    public void decode(DerReader reader) {
        this.encoded = reader.readBytes();
    }

    public void encode(DerWriter writer) {
        writer.write(this.encoded);
    }
}
