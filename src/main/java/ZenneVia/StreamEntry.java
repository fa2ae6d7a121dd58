package ZenneVia;

/** An entry of a StreamState, numbered by the state when it is added. */
public class StreamEntry {
    private long sequence;

    public long getSequence() {
        return this.sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
