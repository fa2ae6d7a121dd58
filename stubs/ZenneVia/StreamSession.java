// Stand-in for the outside channel/stream session engine that ChannelClient drives: it keeps its settings and
// answers config calls from them (see SettingsEngine); it opens no channel.
package ZenneVia;

public class StreamSession extends SettingsEngine {

    public StreamSession(Object events, Object owner) {
    }

    public void setActive(boolean active) { set("Active", active); }

    public void setRemoteHost(String remoteHost) { set("RemoteHost", remoteHost); }

    public void setLocalHost(String localHost) { set("LocalHost", localHost); }

    public void setPath(String path) { set("Path", path); }

    public void setRemotePort(int remotePort) { set("RemotePort", remotePort); }
}
