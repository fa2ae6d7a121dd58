/*
 * Declares the callbacks an SSH session delivers: coded messages, warnings and notices keyed by an
 * int code, plain text, debug and error lines, byte payloads with flags, string lists, records and
 * a final message. The interface itself fixes no order of calls.
 */
package ZenneVia;

/** Receives the events of an SSH session (SshSessionAdapter forwards its engine's events here). */
public interface SshListener {
    void sendCodedMessage(int code, String arg);

    void sendIndexedMessage(String prefix, int value, String data);

    /**
     * sendWarning is overloaded: this form takes a code and an argument, the other a ready
     * message.
     */
    void sendWarning(int code, String arg);

    void sendCodedNotice(int code, String arg);

    void sendTriplet(int code, String arg1, String arg2);

    void sendText(String message);

    void sendBytesFlag(String prefix, byte[] data, boolean flag);

    void sendDebug(String data);

    void sendWarning(String message);

    void sendBytesArrays(String prefix1, String prefix2, byte[] data1, boolean[] values);

    void sendError(String message);

    void sendBytesArraysAlt(String prefix1, String prefix2, byte[] data1, boolean[] values);

    void sendNamedBytes(String prefix, String arg, byte[] data);

    void sendList(String[] values);

    void sendStringList(String prefix1, String prefix2, String suffix, String[] values, boolean flag);

    void sendRecord(byte[] data, String key1, String data1, String key2, String data2, String key3, boolean[] values);

    void sendFinal(String message);
}
