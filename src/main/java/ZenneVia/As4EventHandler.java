package ZenneVia;

/** Receives the events of an AS4 message exchange (As4MessageClient forwards its engine's events here). */
public interface As4EventHandler {
    void onMessage(int messageType, String message);

    void onHeader(String element, String value);

    void onElement(String element, String nameSpace, String attributes, String value);

    void onBinaryElement(String element, String nameSpace, String attributes, byte[] value);

    void onActions(String s1, String[] action, String s2, boolean[] state);
}
