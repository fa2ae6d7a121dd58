/*
 * Declares ten events, all abstract and all returning nothing, so an implementation must define
 * each one. The session's values reach it only as arguments: numbers, strings, boolean or byte
 * arrays.
 */
package ZenneVia;

/**
 * The events SessionClient passes on from its protocol session.
 */
public interface SessionCallbacks {

    void onStatus(int status);

    void onMessage(int type, String msg);

    void onFlags(int type, int nameFormat, boolean[] array);

    void onPair(String fname, String value);

    void onTriple(int type, String fname, String value);

    void onRange(int nameType, long firstName, long lastName, int type);

    void onBlock(byte[] array, String str1, String str2, String str3, boolean[] bits);

    void onText(String text);

    void onCode(int action);

    void onData(int option, long dataSize, int len, byte[] data);
}
