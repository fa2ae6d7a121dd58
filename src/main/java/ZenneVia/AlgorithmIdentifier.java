/*
 * Reads and writes a DER algorithm identifier, which is an OID followed by optional parameters.
 * read keeps the raw parameter bytes and, for a few OIDs, also parses them into PssParameters,
 * Pbes2Parameters, Pkcs12PbeParameters or DsaParameters. Before emitting, write re-encodes the
 * parsed object into the raw bytes for the PSS, DSA and PBES2 cases. readFrom walks an enclosing
 * TSTInfo down to the embedded identifier and its hash.
 */
package ZenneVia;

class AlgorithmIdentifier {
    public String oid = "";
    public byte[] parameters = null;
    public Object parsedParameters = null;
    public byte[] hashedMessage = EmptyBytes.EMPTY;

    public AlgorithmIdentifier() {
    }

    /**
     * Tag 48 is the DER SEQUENCE tag, which is the usual wrapper of an identifier.
     */
    public void read(DerReader reader) {
        read(reader, 48);
    }

    public void read(DerReader reader, int expectedTag) {
        reader.expect(expectedTag);
        this.oid = reader.readOid();
        if (reader.hasContent()) {
            // Parameters take three forms that write keeps apart: a DER NULL (tag 5) becomes a
            // zero-length array, other content keeps its raw bytes, and no content at all leaves
            // parameters null.
            if (reader.peekTag() == 5) {
                reader.readNull();
                this.parameters = EmptyBytes.EMPTY;
            } else {
                this.parameters = reader.readBytes();
                if (this.oid.equals("1.2.840.113549.1.1.10")) {
                    PssParameters pss = new PssParameters();
                    pss.read(new DerReader(this.parameters));
                    this.parsedParameters = pss;
                } else if (this.oid.equals("1.2.840.113549.1.5.13")) {
                    Pbes2Parameters pbes2 = new Pbes2Parameters();
                    pbes2.read(new DerReader(this.parameters));
                    this.parsedParameters = pbes2;
                } else if (!this.oid.equals("1.2.840.113549.1.12.1.1") && !this.oid.equals("1.2.840.113549.1.12.1.2") && !this.oid.equals("1.2.840.113549.1.12.1.3") && !this.oid.equals("1.2.840.113549.1.12.1.4") && !this.oid.equals("1.2.840.113549.1.12.1.5") && !this.oid.equals("1.2.840.113549.1.12.1.6")) {
                    if (this.oid.equals("1.2.840.10046.2.1")) {
                        DsaParameters dsa = new DsaParameters();
                        dsa.read(new DerReader(this.parameters));
                        this.parsedParameters = dsa;
                    }
                } else {
                    Pkcs12PbeParameters pkcs12 = new Pkcs12PbeParameters();
                    pkcs12.read(new DerReader(this.parameters));
                    this.parsedParameters = pkcs12;
                }
            }
        } else {
            this.parameters = null;
        }

        reader.close();
    }

    public void write(DerWriter out) {
        this.write(out, 48);
    }

    public void write(DerWriter out, int tag) {
        out.writeTag(tag);
        out.writeOid(this.oid);
        // Parsed parameters take precedence: for the PSS, DSA and PBES2 OIDs they are serialized
        // again and replace this.parameters, so edits to the parsed object are written out.
        // Pkcs12PbeParameters has no writer here, so its stored raw bytes are used instead.
        if (this.parsedParameters != null) {
            DerWriter sub = new DerWriter();
            if (this.oid.equals("1.2.840.113549.1.1.10")) {
                if (this.parsedParameters instanceof PssParameters) {
                    ((PssParameters)this.parsedParameters).write(sub);
                }

                this.parameters = sub.toByteArray();
            } else if (this.oid.equals("1.2.840.10046.2.1")) {
                if (this.parsedParameters instanceof DsaParameters) {
                    ((DsaParameters)this.parsedParameters).write(sub);
                }

                this.parameters = sub.toByteArray();
            } else if (this.oid.equals("1.2.840.113549.1.5.13")) {
                if (this.parsedParameters instanceof Pbes2Parameters) {
                    ((Pbes2Parameters)this.parsedParameters).write(sub);
                }

                this.parameters = sub.toByteArray();
            }
        }

        // An empty array is written as DER NULL and null writes nothing, which mirrors the three
        // cases that read distinguishes.
        if (this.parameters != null) {
            if (this.parameters.length == 0) {
                out.writeNull();
            } else {
                out.writeBytes(this.parameters);
            }
        }

        out.end();
    }

    /**
     * The message-imprint hash algorithm of an RFC 3161 TSTInfo, read from the whole TSTInfo
     * (version, policy, messageImprint; the fields after it are skipped).
     */
    public void readFrom(DerReader reader) {
        reader.beginSequence();
        // The version and the policy are read only to move past them, and their values are
        // dropped.
        reader.readInt();
        reader.readOid();
        reader.beginSequence();
        read(reader);
        // The octet string after the algorithm is the hash value itself; it stays empty when only
        // read is used.
        this.hashedMessage = reader.readOctetString();
        reader.endSequence();
        reader.endSequence();
    }
}
