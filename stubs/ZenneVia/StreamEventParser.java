// Stand-in for the outside stream event parser that StreamEventAdapter drives. Its callers show no parsing, so it
// keeps the settings it is given and answers config from them.
package ZenneVia;

public class StreamEventParser extends SettingsStandIn {
    public boolean inConstructor;

    public StreamEventParser(StreamEventListener events, Object owner) {
    }

    public void setActive(boolean value) { keep("Active", value); }

    public void setMode(int value) { keep("Mode", value); }

    public void setInputText(String value) { keep("InputText", value); }
}
