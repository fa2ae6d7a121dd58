// Stand-in for the outside text encoder that DelimiterEscaper drives; escaping is done by Jackson's JSON string
// encoder (quotes, backslashes and control characters become backslash escapes).
package ZenneVia;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * Escapes text so that it can stand between double-quote delimiters; the settings are kept and answered.
 */
public class WireEncoder extends SettingsEngine {
    public boolean configuring;

    public WireEncoder(TunnelListener events, Object owner) {
    }

    public void setStrict(boolean value) { set("Strict", value); }

    public void setMode(int value) { set("Mode", value); }

    public void setPrefix(String value) { set("Prefix", value); }

    public void setSuffix(String value) { set("Suffix", value); }

    public void setHeaderBytes(byte[] value) { set("HeaderBytes", value); }

    public void setPrefixBytes(byte[] value) { set("PrefixBytes", value); }

    public void setSuffixBytes(byte[] value) { set("SuffixBytes", value); }

    public void setEncoding(String value) { set("Encoding", value); }

    public void setTrimmed(boolean value) { set("Trimmed", value); }

    public void setLimit(int value) { set("Limit", value); }

    public void setQuoted(boolean value) { set("Quoted", value); }

    public String escape(String text) {
        return text == null ? null : new String(JsonStringEncoder.getInstance().quoteAsString(text));
    }
}
