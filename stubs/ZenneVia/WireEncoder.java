// Stand-in for the outside text encoder that DelimiterEscaper drives; escaping is done by Jackson's JSON string
// encoder (quotes, backslashes and control characters become backslash escapes).
package ZenneVia;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * Escapes text so that it can stand between double-quote delimiters; the settings are kept and answered.
 */
public class WireEncoder extends SettingsStandIn {
    public boolean configuring;

    public WireEncoder(TunnelListener events, Object owner) {
    }

    public void setStrict(boolean value) { keep("Strict", value); }

    public void setMode(int value) { keep("Mode", value); }

    public void setPrefix(String value) { keep("Prefix", value); }

    public void setSuffix(String value) { keep("Suffix", value); }

    public void setHeaderBytes(byte[] value) { keep("HeaderBytes", value); }

    public void setPrefixBytes(byte[] value) { keep("PrefixBytes", value); }

    public void setSuffixBytes(byte[] value) { keep("SuffixBytes", value); }

    public void setEncoding(String value) { keep("Encoding", value); }

    public void setTrimmed(boolean value) { keep("Trimmed", value); }

    public void setLimit(int value) { keep("Limit", value); }

    public void setQuoted(boolean value) { keep("Quoted", value); }

    public String escape(String text) {
        return text == null ? null : new String(JsonStringEncoder.getInstance().quoteAsString(text));
    }
}
