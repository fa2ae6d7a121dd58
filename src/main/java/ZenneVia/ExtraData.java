package ZenneVia;

/** AttCertValidityPeriod (RFC 5755 4.1): the two GeneralizedTimes as text. */
class ExtraData {
    public String notBefore = "";
    public String notAfter = "";

    public void read(DerReader reader) {
        reader.beginSequence();
        this.notBefore = reader.readString();
        this.notAfter = reader.readString();
        reader.endSequence();
    }
}
