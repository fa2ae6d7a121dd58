// Stand-in for the outside session component that SessionConfigWrapper (a TLS-capable component with a typed
// field schema and batching) and ClientSessionBridge (a transfer between a remote path and a local file)
// drive: it keeps its settings and answers option and config calls from them (see SettingsEngine); it has
// no field schema, and writes, entries, records and batches reach no server.
package ZenneVia;

import java.util.Collections;
import java.util.Map;

public class SessionComponent extends SettingsEngine {

    public SessionComponent(Object events, Object owner) {
    }

    public void setActive(boolean active) { set("Active", active); }

    public void setBytes(byte[] bytes) { set("Bytes", bytes); }

    public void setIndex(int index) { set("Index", index); }

    public void setBufferSize(int bufferSize) { set("BufferSize", bufferSize); }

    public void setEnabled(boolean enabled) { set("Enabled", enabled); }

    public void setLimit(int limit) { set("Limit", limit); }

    public void setStrict(boolean strict) { set("Strict", strict); }

    public void setPersistent(boolean persistent) { set("Persistent", persistent); }

    public void setQuoteLevel(int quoteLevel) { set("QuoteLevel", quoteLevel); }

    public void setVerbose(boolean verbose) { set("Verbose", verbose); }

    public void setOffset(int offset) { set("Offset", offset); }

    public void setMode(int mode) { set("Mode", mode); }

    public void setPrefix(String prefix) { set("Prefix", prefix); }

    public void setTimeout(int seconds) { set("Timeout", seconds); }

    public void setRemoteHost(String remoteHost) { set("RemoteHost", remoteHost); }

    public void setRemotePath(String remotePath) { set("RemotePath", remotePath); }

    public void setUser(String user) { set("User", user); }

    public void setPassword(String password) { set("Password", password); }

    public void setLocalFile(String localFile) { set("LocalFile", localFile); }

    public int getMode() { return number("Mode"); }

    public int getSize() { return number("Size"); }

    public int getDepth() { return number("Depth"); }

    public String getName() { return config("Name"); }

    public boolean isClosed() { return Boolean.parseBoolean(config("Closed")); }

    public String getOption(String name) {
        return config(name);
    }

    // "Name=Value"
    public void setOption(String text) {
        config(text);
    }

    public Map<String, SessionField> getFields() {
        return Collections.emptyMap();
    }

    public void addRecord(TextMessage record) {
    }

    public void writeBytes(String component, byte[] bytes, int offset, int length) {
    }

    public void addEntry(String name, String text) {
    }

    public void beginBatch() {
    }

    public void endBatch() {
    }

    public void reset() {
    }

    private int number(String name) {
        String value = config(name);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
