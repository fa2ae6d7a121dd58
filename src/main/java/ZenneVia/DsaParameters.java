/*
 * Reads and writes DomainParameters as a DER SEQUENCE of three INTEGERs, p, g, q, followed by the
 * remaining encoded fields, which rest keeps raw so they are written back unchanged.
 */
package ZenneVia;

import java.math.BigInteger;

/** DomainParameters (X9.42, RFC 3279 2.3.3): p, g, q; rest keeps the optional j and validationParms. */
class DsaParameters {
    public BigInteger p;
    public BigInteger q;
    public BigInteger g;
    public byte[] rest = EmptyBytes.EMPTY;

    public void read(DerReader reader) {
        reader.beginSequence();
        // Read and written in the order p, g, q, unlike the fields' declaration order.
        this.p = reader.readBigInteger();
        this.g = reader.readBigInteger();
        this.q = reader.readBigInteger();
        this.rest = reader.readRemaining();
        reader.endSequence();
    }

    public void write(DerWriter writer) {
        writer.beginSequence();
        writer.writeInteger(this.p);
        writer.writeInteger(this.g);
        writer.writeInteger(this.q);
        writer.write(this.rest);
        writer.endSequence();
    }
}
