// Base of the component-engine stand-ins (SshEngine, As4Engine, ClientCore, ProtocolClient, ...): the outside engines
// keep the settings their wrapper gives them here and answer config(name) from them. No engine work is done here.
package ZenneVia;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings an engine stand-in was given, by case-insensitive name.
 */
public class SettingsStandIn {
    private final Map<String, Object> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    protected void keep(String name, Object value) {
        this.settings.put(name, value);
    }

    protected Object kept(String name) {
        return this.settings.get(name);
    }

    // The setting as text (bytes as UTF-8); null for a name never set.
    public String config(String name) {
        Object value = this.settings.get(name);
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value == null ? null : value.toString();
    }
}
