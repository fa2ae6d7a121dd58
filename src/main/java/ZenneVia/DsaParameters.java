package ZenneVia;

import java.math.BigInteger;

/** Dss-Parms (RFC 3279 2.3.2): p, q, g. */
class DsaParameters {
    public BigInteger p;
    public BigInteger q;
    public BigInteger g;

    public void read(DerReader reader) {
        reader.beginSequence();
        this.p = reader.readBigInteger();
        this.q = reader.readBigInteger();
        this.g = reader.readBigInteger();
        reader.endSequence();
    }

    public void write(DerWriter writer) {
        writer.beginSequence();
        writer.writeInteger(this.p);
        writer.writeInteger(this.q);
        writer.writeInteger(this.g);
        writer.endSequence();
    }
}
