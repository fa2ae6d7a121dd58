/*
 * Reads and writes one DER sequence holding a string name, an optional boolean flag and an
 * octet-string payload, plus lists of such records inside a constructed element tagged 48 by
 * default. The flag is written only when true, and reading treats its absence as false, so false
 * and missing encode alike.
 */
package ZenneVia;

import java.util.Vector;

class TypedRecord {
    public String name = "";
    public boolean enabled = false;
    public byte[] payload = EmptyBytes.EMPTY;

    public void read(DerReader derReader) {
        derReader.beginSequence();

        name = derReader.readString();
        // Tag 1 is DER BOOLEAN; peeking first lets the optional element be skipped when the
        // payload follows directly.
        if (derReader.peekTag() == 1) {
            enabled = derReader.readBoolean();
        }
        else {
            enabled = false;
        }
        payload = derReader.readOctetString();

        derReader.endSequence();
    }

    public void write(DerWriter derWriter) {
        derWriter.beginSequence();
        derWriter.writeString(name);
        // False is never written, matching the read side, which defaults a missing flag to false.
        if (enabled)
        {
            derWriter.writeBoolean(enabled);
        }
        derWriter.writeOctetString(payload);
        derWriter.endSequence();
    }

    public static void readList(DerReader derReader, Vector<TypedRecord> list) {
        readList(derReader, 48, list);
    }

    public static void readList(DerReader derReader, int listTag, Vector<TypedRecord> list) {
        derReader.beginConstructed(listTag);

        // Reads records until the container is exhausted; an empty container adds nothing to the
        // list.
        while (derReader.hasMore()) {
            TypedRecord m = new TypedRecord();
            m.read(derReader);
            list.add(m);
        }

        derReader.endConstructed();
    }

    public static void writeList(Vector<TypedRecord> list, DerWriter derWriter) {
        writeList(list, 48, derWriter);
    }

    /**
     * Records are written in list order inside one constructed element with the given tag.
     */
    public static void writeList(Vector<TypedRecord> list, int listTag, DerWriter derWriter) {
        derWriter.beginConstructed(listTag);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).write(derWriter);
        }
        derWriter.endConstructed();
    }
}
