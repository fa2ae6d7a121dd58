// Stand-in for the outside text parser engine that LogForwarder drives; decode undoes the backslash escapes that
// WireEncoder writes, through the driver's own JSON unescaping (StringUtils.unquote).
package ZenneVia;

public class ParserEngine extends SettingsEngine {
    public boolean suppressOutput;

    public ParserEngine(EventListener events, Object owner) {
    }

    public void setEnabled(boolean value) { set("Enabled", value); }

    public void setIndex(int value) { set("Index", value); }

    public void setText(String value) { set("Text", value); }

    public void setName(String value) { set("Name", value); }

    public String decode(String text) {
        return text == null ? null : StringUtils.unquote('"' + text + '"', true);
    }
}
