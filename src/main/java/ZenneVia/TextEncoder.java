package ZenneVia;

import java.nio.charset.Charset;

/**
 * Encodes text as bytes in a character set.
 */
public class TextEncoder {

    /** The bytes of the value's text in the charset; dflt when the value is null. */
    public byte[] encode(Object value, Charset charset, byte[] dflt) {
        if (value == null) {
            return dflt;
        }
        return Values.toText(value, null).getBytes(charset);
    }
}
