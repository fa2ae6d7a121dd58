package ZenneVia;

/**
 * The connection's HTTP settings a request is sent with.
 */
public class HttpSettings {
    // Seconds to wait for a response; 0 waits without limit.
    private final int timeout;

    public HttpSettings(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
