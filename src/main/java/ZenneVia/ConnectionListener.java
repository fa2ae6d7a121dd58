/*
 * Every callback has an empty default body, so an implementation overrides only the events it
 * needs. The first eight methods form one group and the last fourteen the other. onCode is
 * declared in both groups as overloads that differ only in their parameters.
 */
package ZenneVia;

/**
 * The events of two connection wrappers, which share this name: ConnectionAdapter's group and
 * ConnectionWrapper's. Each wrapper fires only its own group, so every event does nothing unless the
 * listener overrides it.
 */
public interface ConnectionListener {

    // ConnectionAdapter
    default void onStage(int stage) { }

    /**
     * This two-argument onCode and the one-argument onCode below are separate methods. Overriding
     * one of them leaves the other with its empty default.
     */
    default void onCode(int code, String value) { }

    default void onDetail(int code, String verb, String value) { }

    default void onTransfer(int fields, long limit, long tally, int mediaType) { }

    default void onResult(byte[] body, String verb, String reason, String filename, boolean[] flags) { }

    default void onNotice(String message) { }

    default void onLevel(int level) { }

    default void onPayload(int mediaType, long missing, int parts, byte[] packet) { }

    // ConnectionWrapper
    default void onStatusText(int clientKey, String text) { }

    default void onIndexedText(String collectionName, int index, String field) { }

    default void onCodeMessage(int clientKey, String text) { }

    /**
     * It is matched by parameter list alone, so an override must take just the int.
     */
    default void onCode(int clientKey) { }

    default void onCodeNotice(int clientKey, String text) { }

    default void onStatus(String pointerSize, String gatewayPortLastPart) { }

    default void onCodeDetail(int clientKey, String text, String username) { }

    default void onConfirm(String protocol, boolean[] index) { }

    default void onDetails(String name, String text, String version, String bytesSent, String bytesReceived,
            boolean ssl) { }

    default void onBytesCheck(byte[] bytes, String contentEncoding, String hostname, String collectionName,
            boolean[] index) { }

    default void onMessage(String text) { }

    default void onValue(int clientKey) { }

    default void onIndexedMessage(String collectionName, int index, String field) { }

    default void onPacket(int errorLevel, long correlationData, int timeout, byte[] bytes) { }
}
