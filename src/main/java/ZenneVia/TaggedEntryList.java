package ZenneVia;

import java.util.Vector;

/** A SEQUENCE OF or SET OF under the given tag, each element kept as its DER encoding. */
class TaggedEntryList {
    public final int tag;
    public final Vector<byte[]> entries = new Vector<>();

    public TaggedEntryList(int tag) {
        this.tag = tag;
    }

    public void read(DerReader reader) {
        reader.enter(this.tag);
        while (reader.hasMore()) {
            this.entries.add(reader.readBytes());
        }
        reader.leave();
    }
}
