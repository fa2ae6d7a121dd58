/*
 * Every event has an empty default body. An implementation overrides just the events of the
 * wrapper it serves, and the rest do nothing when called. No event returns a value or declares a
 * checked exception, so a listener can neither answer nor stop the wrapper that fires it.
 */
package ZenneVia;

/**
 * The events of three session wrappers, which share this name: SessionConfigWrapper's on* group,
 * ClientSessionBridge's onRecord/onNotice and ForwardingSessionListener's send* group. Each wrapper fires
 * only its own group, so every event does nothing unless the listener overrides it.
 */
public interface SessionListener {

    // SessionConfigWrapper
    default void onIndexedText(String collectionName, int index, String field) { }

    default void onIndexedFlags(String collectionName, int index, boolean[] fixed) { }

    default void onBytes(String collectionName, byte[] bytes, boolean flag) { }

    default void onIndexedMessage(String collectionName, int index, String field) { }

    default void onIndexedNotice(String collectionName, int clientKey, String cipher) { }

    default void onMessage(String reserved) { }

    default void onBytesCheck(String protocol, byte[] bytes, String owner, String text, String boundary,
            boolean[] index) { }

    default void onListRequest(String text, String configPath, String signature, int[] bytes,
            String[] recordConfigPaths, String[] recordSignatures, String[] index) { }

    default void onStatus(String cipher, String index) { }

    // ClientSessionBridge
    default void onRecord(byte[] data, String record, String proposal, String user, boolean[] flags) { }

    /**
     * This is distinct from sendNotice below. Both take one text, but they belong to different
     * wrappers' groups, so overriding one never receives the other's events.
     */
    default void onNotice(String text) { }

    // ForwardingSessionListener
    default void sendBoolean(String prefix, boolean value) { }

    default void sendBooleanArray(String prefix, boolean[] values) { }

    default void sendIndexedString(String prefix, int value, String data) { }

    default void sendIndexedBooleanArray(String prefix, int value, boolean[] values) { }

    default void sendNamedString(String prefix, int value, String data) { }

    /**
     * This is separate from onMessage above. A listener for ForwardingSessionListener must
     * override this one to see its messages.
     */
    default void sendMessage(String data) { }

    default void sendIndexedLabel(String prefix, int value, String data) { }

    default void sendIndexedPair(String prefix, int value, String key, String data) { }

    default void sendBytesRecord(String prefix, byte[] data, String key1, String data1, String key2,
            boolean[] values) { }

    default void sendTableRecord(String prefix, String key1, String data1, int[] values, String[] keys,
            String[] values1, String[] keys1) { }

    default void sendPair(String key, String data) { }

    /**
     * This is the ForwardingSessionListener counterpart of onNotice. Overriding only onNotice does
     * not catch these.
     */
    default void sendNotice(String text) { }

    default void sendLongBytes(String prefix, long value, byte[] data) { }
}
