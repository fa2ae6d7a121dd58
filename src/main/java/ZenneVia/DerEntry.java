package ZenneVia;

import java.util.Vector;

/** One GeneralName of a GeneralNames, kept as its DER encoding. */
class DerEntry extends Element {
    /** Reads a GeneralNames (SEQUENCE OF GeneralName) into the list. */
    public static void readAll(DerReader reader, Vector<DerEntry> list) {
        reader.beginSequence();
        while (reader.hasMore()) {
            DerEntry entry = new DerEntry();
            entry.decode(reader);
            list.add(entry);
        }
        reader.endSequence();
    }
}
