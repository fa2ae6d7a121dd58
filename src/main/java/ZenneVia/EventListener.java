/*
 * Declares twelve void callbacks, and all but onClose hand the implementer one event's fields as
 * strings and ints; nothing is returned to the caller, and the interface fixes neither the order
 * nor the thread of the calls, so an implementer can rely on neither.
 */
package ZenneVia;

/** Receives the events of LogForwarder's parser engine. */
public interface EventListener {
    void onOpen(String id, String timeStamp, int count, String statement);

    void onClose();

    void onLog(String id, String timeStamp, int level, String message);

    void onTrace(String id, String timeStamp, String message);

    void onStatus(int status, String message);

    void onText(String text);

    void onPair(String key, String value);

    void onTriple(String id, String version, String sql);

    void onQuad(String field1, String field2, String field3, String field4);

    void onRecord(String table, String id, String version);

    void onDetail(String timing, String context, String variable, String value);

    void onEntry(int number, String timing, int index, String name, String key, String value, String count,
            int referenceCount);
}
