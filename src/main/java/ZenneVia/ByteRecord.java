package ZenneVia;

class ByteRecord extends BaseRecord {
    public ByteRecord() {
        setHeader(encodeLong(116L));
        setMarker(193);
    }

    @Override
    public byte[] encode() {
        // Marker depends on whether the body fits in a single length byte
        setMarker(getBody().length <= 255 ? 193 : 209);
        return super.encode();
    }
}
