// Stand-in for the outside secure session engine (a TCP client over a JDK SSLSocket, with proxy and retries)
// that SecureConnectionAdapter drives: a protocol session that also keeps its TLS settings; it opens no socket.
package ZenneVia;

import javax.net.ssl.SSLSocket;

public class SecureSession extends ProtocolSession {

    public SecureSession(Object events, Object owner) {
        super(events, owner);
    }

    public void setCertificate(byte[] certificate) { set("Certificate", certificate); }

    public void setUseProxy(boolean useProxy) { set("UseProxy", useProxy); }

    public void setNoDelay(boolean noDelay) { set("NoDelay", noDelay); }

    public void setMaxRetries(int maxRetries) { set("MaxRetries", maxRetries); }

    // null: no socket is opened here
    public SSLSocket getSocket() {
        return null;
    }
}
