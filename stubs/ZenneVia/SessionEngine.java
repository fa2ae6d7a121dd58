// Stand-in for the outside session engine that SessionWrapper (a table of rows and columns loaded from a stream)
// and ForwardingSessionListener (socket options) drive: it keeps its settings and answers property and config
// calls from them (see SettingsEngine); it loads nothing, so it has no columns.
package ZenneVia;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class SessionEngine extends SessionEngineBase implements StreamLoader {
    // set by SessionWrapper while it applies its defaults
    public boolean configuring;

    public SessionEngine(Object events, Object owner) {
    }

    public void setTracing(boolean tracing) { set("Tracing", tracing); }

    public void setName(String name) { set("Name", name); }

    public void setLogLevel(int logLevel) { set("LogLevel", logLevel); }

    public void setDescription(String description) { set("Description", description); }

    public void setTag(String tag) { set("Tag", tag); }

    public void setQuiet(boolean quiet) { set("Quiet", quiet); }

    public void setKeepAlive(boolean keepAlive) { set("KeepAlive", keepAlive); }

    public void setRetryCount(int retryCount) { set("RetryCount", retryCount); }

    public void setLinger(boolean linger) { set("Linger", linger); }

    public void setLocalPort(int localPort) { set("LocalPort", localPort); }

    public void setUseIPv6(boolean useIPv6) { set("UseIPv6", useIPv6); }

    public String getProperty(String name) {
        return config(name);
    }

    public String getDatabase() {
        return config("Database");
    }

    public List<ColumnInfo> getColumns() {
        return Collections.emptyList();
    }

    @Override
    public void load(InputStream stream) {
    }

    public void reset() {
    }

    public void dispose() {
    }
}
