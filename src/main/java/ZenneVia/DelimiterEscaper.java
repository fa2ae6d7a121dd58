/*
 * Escapes strings through an encoder it owns, configured with empty prefixes, suffixes, byte
 * arrays and encoding and with strict mode, trimming, quoting and the limit turned off. It relays
 * the encoder's data and progress callbacks to an optional listener. The encoder is given this
 * object as its listener, so every callback passes through here first.
 */
package ZenneVia;

/**
 * Escapes strings through a {@link WireEncoder} set up with empty settings and forwards
 * the encoder's callbacks to an optional listener.
 * Class is *not* thread safe.
 */
public class DelimiterEscaper implements TunnelListener {

    private WireEncoder encoder = null;

    private TunnelListener listener = null;

    public DelimiterEscaper() {
        this(null);
    }

    public DelimiterEscaper(TunnelListener listener) {
        this(listener, null);
    }

    public DelimiterEscaper(TunnelListener listener, Object parent) {
        this.listener = listener;

        try {
            // Without a parent, this object also serves as the encoder's parent.
            encoder = new WireEncoder(this, (parent==null?this:parent));
            encoder.configuring = true;
            encoder.setStrict(false);
            encoder.setMode(0);
            encoder.setPrefix("");
            encoder.setHeaderBytes(new byte[0]);
            encoder.setPrefixBytes(new byte[0]);
            encoder.setSuffixBytes(new byte[0]);
            encoder.setEncoding("");
            encoder.setSuffix("");
            encoder.setTrimmed(false);
            encoder.setLimit(0);
            encoder.setQuoted(false);
        } catch (ApiException ae) {
            // Not expected with these settings
        }
        // Clearing the flag outside the try means it is reset even when a setter throws
        // ApiException.
        encoder.configuring = false;

    }

    public String escape(String s) {
        try {
            return encoder.escape(s);
        } catch (ApiException ae) {
            // escape declares no checked exceptions, so the ApiException is wrapped in an
            // unchecked one.
            throw new RuntimeProtocolException(ae);
        }
    }

    @Override
    public void onData(int rawDataLength, String rawData) {
        // Callbacks are dropped when no listener was given.
        if (null != this.listener) {
            this.listener.onData(rawDataLength, rawData);
        }
    }

    @Override
    public void onProgress(long dspr, int bytesWritten) {
        if (null != this.listener) {
            this.listener.onProgress(dspr, bytesWritten);
        }
    }
}
