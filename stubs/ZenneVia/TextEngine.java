// Stand-in for the outside text engine that TextTransformer drives. Its callers show only a prefix and a suffix around
// the text; the other settings are kept and answered.
package ZenneVia;

public class TextEngine extends SettingsStandIn {
    public boolean init;

    public TextEngine(TextListener events, Object owner) {
    }

    public void setAsync(boolean value) { keep("Async", value); }

    public void setPrefix(String value) { keep("Prefix", value); }

    public void setSuffix(String value) { keep("Suffix", value); }

    public void setSize(int value) { keep("Size", value); }

    public void setLabel(String value) { keep("Label", value); }

    public void setTag(String value) { keep("Tag", value); }

    public void setName(String value) { keep("Name", value); }

    public void setTimeout(int value) { keep("Timeout", value); }

    public void setVerbose(boolean value) { keep("Verbose", value); }

    public String processText(String text) {
        return config("Prefix") + text + config("Suffix");
    }
}
