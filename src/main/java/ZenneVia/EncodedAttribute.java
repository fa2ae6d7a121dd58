package ZenneVia;

/** CMS OtherKeyAttribute (RFC 5652 10.2.7): SEQUENCE { keyAttrId OID, keyAttr ANY }, read as a DecodedField. */
class EncodedAttribute extends DecodedField {
    public void readFrom(DerReader reader) {
        readFrom(reader, 0x30);
    }
}
