// Stand-in for the outside stream event parser that StreamEventAdapter drives. Its callers show no parsing, so it
// keeps the settings it is given and answers config from them.
package ZenneVia;

public class StreamEventParser extends SettingsEngine {
    public boolean inConstructor;

    public StreamEventParser(StreamEventListener events, Object owner) {
    }

    public void setActive(boolean value) { set("Active", value); }

    public void setMode(int value) { set("Mode", value); }

    public void setInputText(String value) { set("InputText", value); }
}
