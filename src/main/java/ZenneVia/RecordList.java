package ZenneVia;

/** The list RecordSection reads: a TaggedEntryList. */
class RecordList extends TaggedEntryList {
    public RecordList(int tag) {
        super(tag);
    }
}
