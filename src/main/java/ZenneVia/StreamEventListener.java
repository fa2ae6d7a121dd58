package ZenneVia;

/** Receives the events of StreamEventAdapter's stream parser. */
public interface StreamEventListener {
    void onToken(int token, String name);

    void onBinary(byte[] chunk);

    /**
     * Seven positional values per entry; keep this argument order when raising it.
     */
    void onEntry(int recordType, String name, int declaredCount, String containerId, String objectId,
            String annotation, int detailId);
}
