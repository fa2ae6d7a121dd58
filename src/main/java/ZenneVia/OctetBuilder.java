package ZenneVia;

/** The ByteBuilder under the member ContentInfo calls: joins the segments of a constructed OCTET STRING. */
class OctetBuilder extends ByteBuilder {
    public void append(byte[] segment) {
        writeBytes(segment);
    }
}
