package ZenneVia;

/** The events of a ProtocolClient, which ClientWrapper forwards to its ClientListener. */
public interface ProtocolClientEvents {
    void onInfoEvent(String title, String info, int style);

    void onStatus(int code, String text);

    void onWarning(String title, String description, int code);

    void onDebug(String tag, String text);

    void onError(String code, String type);
}
