// Stand-in for the outside protocol client engine that ClientWrapper drives. Its callers show no protocol, so it keeps
// the settings it is given and answers config from them.
package ZenneVia;

public class ProtocolClient extends SettingsEngine {

    public ProtocolClient(ProtocolClientEvents events, Object owner) {
    }

    public void setActive(boolean value) { set("Active", value); }

    public void setName(String value) { set("Name", value); }

    public void setTitle(String value) { set("Title", value); }

    public void setType(String value) { set("Type", value); }

    public void setPath(String value) { set("Path", value); }

    public void setQuery(String value) { set("Query", value); }

    public void setPrefix(String value) { set("Prefix", value); }

    public void setSuffix(String value) { set("Suffix", value); }

    public void setTimeout(int value) { set("Timeout", value); }

    public void setMode(String value) { set("Mode", value); }

    public void setPort(int value) { set("Port", value); }

    public void setData(byte[] value) { set("Data", value); }

    public void setFilter(String value) { set("Filter", value); }

    public void setFormat(String value) { set("Format", value); }

    public void setFlags(int value) { set("Flags", value); }
}
