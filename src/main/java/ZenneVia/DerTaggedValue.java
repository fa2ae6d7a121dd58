package ZenneVia;

/** A context-tagged value (as the [0] V2Form of an AttCertIssuer), its content kept as DER. */
class DerTaggedValue {
    public byte[] content = EmptyBytes.EMPTY;

    public void read(DerReader reader, int tag) {
        reader.enter(tag);
        this.content = reader.readRemaining();
        reader.leave();
    }
}
