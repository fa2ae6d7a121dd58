/*
 * Reads and writes RSASSA-PSS parameters as a DER SEQUENCE of up to four optional fields,
 * context-tagged [0] to [3]. read fills only the fields present, and write emits only the non-null
 * ones, so a field absent on input stays absent on output.
 */
package ZenneVia;

import java.math.BigInteger;

/** RSASSA-PSS-params (RFC 8017 A.2.3); a field left at its DEFAULT is absent (null) and is not written. */
class PssParameters {
    public AlgorithmIdentifier hashAlgorithm;
    public AlgorithmIdentifier maskGenAlgorithm;
    public Integer saltLength;
    public Integer trailerField;

    public void read(DerReader reader) {
        reader.beginSequence();
        while (reader.hasMore()) {
            int field = reader.peekTag();
            reader.enter(field);
            if (field == 0xA0) {
                this.hashAlgorithm = new AlgorithmIdentifier();
                this.hashAlgorithm.read(reader);
            } else if (field == 0xA1) {
                this.maskGenAlgorithm = new AlgorithmIdentifier();
                this.maskGenAlgorithm.read(reader);
            } else if (field == 0xA2) {
                this.saltLength = reader.readInt();
            } else {
                this.trailerField = reader.readInt();
            }
            reader.leave();
        }
        reader.endSequence();
    }

    public void write(DerWriter writer) {
        writer.beginSequence();
        // The array order fixes the tags written below.
        Object[] fields = {this.hashAlgorithm, this.maskGenAlgorithm, this.saltLength, this.trailerField};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                // The tag is 0xA0 plus the field's index, so saltLength at index 2 gets 0xA2,
                // which is what read expects.
                writer.begin(0xA0 + i);
                // Only saltLength and trailerField are Integers; the other two are
                // AlgorithmIdentifiers.
                if (fields[i] instanceof Integer) {
                    writer.writeInteger(BigInteger.valueOf((Integer) fields[i]));
                } else {
                    ((AlgorithmIdentifier) fields[i]).write(writer);
                }
                writer.end();
            }
        }
        writer.endSequence();
    }
}
