// Stand-in for the outside text engine that TextTransformer drives. Its callers show only a prefix and a suffix around
// the text; the other settings are kept and answered.
package ZenneVia;

public class TextEngine extends SettingsEngine {
    public boolean init;

    public TextEngine(TextListener events, Object owner) {
    }

    public void setAsync(boolean value) { set("Async", value); }

    public void setPrefix(String value) { set("Prefix", value); }

    public void setSuffix(String value) { set("Suffix", value); }

    public void setSize(int value) { set("Size", value); }

    public void setLabel(String value) { set("Label", value); }

    public void setTag(String value) { set("Tag", value); }

    public void setName(String value) { set("Name", value); }

    public void setTimeout(int value) { set("Timeout", value); }

    public void setVerbose(boolean value) { set("Verbose", value); }

    public String processText(String text) {
        return config("Prefix") + text + config("Suffix");
    }
}
