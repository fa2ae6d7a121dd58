package ZenneVia;

/**
 * The events ChannelClient passes on from its stream session.
 */
public interface StreamCallbacks {

    void onFlags(int flags, boolean[] array);

    void onStatus(int status);

    void onRecord(String fname, int flags, int type, String value, boolean[] array);

    void onNames(String[] array, boolean[] bits);

    /**
     * from is a long while to is an int, so only the start offset is widened.
     */
    void onBlock(byte[] array, String str, long from, int to);
}
