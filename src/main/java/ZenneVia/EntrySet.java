package ZenneVia;

import java.util.Vector;

/** A directory Name (RDNSequence): its RDNs. */
class EntrySet {
    /**
     * A Vector keeps entries in the order added, and its methods are synchronized.
     */
    public Vector<PacketEntry> entries = new Vector<>();
}
