package ZenneVia;

import java.util.Vector;

/** A GeneralName of the directoryName kind ([4] Name, RFC 5280 4.2.1.6); its Name is the entrySet. */
class PacketPart {
    public EntrySet entrySet = new EntrySet();

    /** Reads a GeneralNames (SEQUENCE OF GeneralName) of directory names into the list. */
    public static void readAll(DerReader reader, Vector<PacketPart> parts) {
        reader.beginSequence();
        while (reader.hasMore()) {
            PacketPart part = new PacketPart();
            reader.enter(0xA4);
            reader.beginSequence();
            while (reader.hasMore()) {
                PacketEntry rdn = new PacketEntry();
                rdn.decode(reader);
                part.entrySet.entries.add(rdn);
            }
            reader.endSequence();
            reader.leave();
            parts.add(part);
        }
        reader.endSequence();
    }

    public static void writeAll(Vector<PacketPart> parts, DerWriter writer) {
        writer.beginSequence();
        for (PacketPart part : parts) {
            writer.begin(0xA4);
            writer.beginSequence();
            for (PacketEntry rdn : part.entrySet.entries) {
                rdn.encode(writer);
            }
            writer.endSequence();
            writer.end();
        }
        writer.endSequence();
    }
}
