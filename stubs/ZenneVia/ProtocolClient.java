// Stand-in for the outside protocol client engine that ClientWrapper drives. Its callers show no protocol, so it keeps
// the settings it is given and answers config from them.
package ZenneVia;

public class ProtocolClient extends SettingsStandIn {
    public boolean initializing;

    public ProtocolClient(ProtocolClientEvents events, Object owner) {
    }

    public void setActive(boolean value) { keep("Active", value); }

    public void setName(String value) { keep("Name", value); }

    public void setTitle(String value) { keep("Title", value); }

    public void setType(String value) { keep("Type", value); }

    public void setPath(String value) { keep("Path", value); }

    public void setQuery(String value) { keep("Query", value); }

    public void setPrefix(String value) { keep("Prefix", value); }

    public void setSuffix(String value) { keep("Suffix", value); }

    public void setTimeout(int value) { keep("Timeout", value); }

    public void setMode(String value) { keep("Mode", value); }

    public void setPort(int value) { keep("Port", value); }

    public void setData(byte[] value) { keep("Data", value); }

    public void setFilter(String value) { keep("Filter", value); }

    public void setFormat(String value) { keep("Format", value); }

    public void setFlags(int value) { keep("Flags", value); }
}
