// Stand-in for the outside protocol session engine (a TCP/TLS client with a login) that ConnectionAdapter and
// SessionClient drive: it keeps its settings (see SettingsEngine); send and query reach no server.
package ZenneVia;

public class ProtocolSession extends SettingsEngine {

    public ProtocolSession(Object events, Object owner) {
    }

    public void setActive(boolean active) { set("Active", active); }

    public void setConnected(boolean connected) { set("Connected", connected); }

    public void setLocalHost(String localHost) { set("LocalHost", localHost); }

    public void setLocalPort(int localPort) { set("LocalPort", localPort); }

    public void setRemoteHost(String remoteHost) { set("RemoteHost", remoteHost); }

    public void setRemotePort(int remotePort) { set("RemotePort", remotePort); }

    public void setKeepAlive(boolean keepAlive) { set("KeepAlive", keepAlive); }

    public void setUser(String user) { set("User", user); }

    public void setPassword(String password) { set("Password", password); }

    public void setIdleTimeout(int seconds) { set("IdleTimeout", seconds); }

    public void setSecure(boolean secure) { set("Secure", secure); }

    public void setTimeout(int seconds) { set("Timeout", seconds); }

    public void send(TextMessage message) {
    }

    // no server answers here
    public String query(String command) {
        return null;
    }
}
