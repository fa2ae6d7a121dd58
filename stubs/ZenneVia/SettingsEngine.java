// Stand-in for what the outside protocol engines driven by the session and connection wrappers share
// (ProtocolSession, SecureSession, ConnectionComponent, StreamSession, SessionComponent, SessionEngine) and the
// other component wrappers' engines (SshEngine, As4Engine, HttpClientBase, ClientCore, ProtocolClient, ...).
// Their servers can't be had here, so an engine keeps the settings its wrapper gives it, answers config and
// option calls from them and fires no events; its operations reach no server.
package ZenneVia;

import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

public abstract class SettingsEngine {
    // set by the wrapper while it applies its defaults
    public boolean initializing;

    private final Map<String, Object> settings = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    protected void set(String name, Object value) {
        settings.put(name, value);
    }

    protected Object get(String name) {
        return settings.get(name);
    }

    // "Name=Value" keeps a setting and answers ""; "Name" answers the setting, null when it was never set
    public String config(String text) {
        int eq = text.indexOf('=');
        if (eq >= 0) {
            set(text.substring(0, eq), text.substring(eq + 1));
            return "";
        }
        Object value = settings.get(text);
        if (value instanceof byte[]) {
            return HexFormat.of().formatHex((byte[]) value);
        }
        return value == null ? null : value.toString();
    }
}
