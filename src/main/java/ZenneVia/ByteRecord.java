package ZenneVia;

class ByteRecord extends BaseRecord {
    public ByteRecord() {
        setHeader(encodeLong(116L));
        // encode() recomputes the marker from the body length, so MAP8 here only holds until then.
        setFormatCode(MAP8);
    }

    @Override
    public byte[] encode() {
        // Marker depends on whether the body fits in a single length byte
        setFormatCode(getBody().length <= 255 ? MAP8 : MAP32);
        return super.encode();
    }
}
