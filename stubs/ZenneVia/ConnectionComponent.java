// Stand-in for the outside FTP-like file transfer engine that ConnectionWrapper drives: it keeps its settings
// (see SettingsEngine) and answers getOption from them; send reaches no server.
package ZenneVia;

public class ConnectionComponent extends SettingsEngine {

    public ConnectionComponent(Object events, Object owner) {
    }

    public void setActive(boolean active) { set("Active", active); }

    public void setHost(String host) { set("Host", host); }

    public void setLocalHost(String localHost) { set("LocalHost", localHost); }

    public void setPort(int port) { set("Port", port); }

    public void setLocalPort(int localPort) { set("LocalPort", localPort); }

    public void setUser(String user) { set("User", user); }

    public void setPassword(String password) { set("Password", password); }

    public void setMode(int mode) { set("Mode", mode); }

    public void setFlags(int flags) { set("Flags", flags); }

    public void setTimeout(int seconds) { set("Timeout", seconds); }

    public void setOffset(long offset) { set("Offset", offset); }

    public void setPath(String path) { set("Path", path); }

    public String getOption(String name) {
        return config(name);
    }

    public void send(TextMessage message) {
    }
}
