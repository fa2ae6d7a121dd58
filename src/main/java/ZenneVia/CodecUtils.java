package ZenneVia;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/** Name comparison, byte slicing and text encoding for the crypto components. */
final class CodecUtils {
    private CodecUtils() {
    }

    /** Algorithm and provider names compare ignoring case. */
    public static boolean textEquals(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static byte[] copyOf(byte[] data, int offset, int count) {
        return Arrays.copyOfRange(data, offset, offset + count);
    }

    /** The text in the named charset; an empty name means UTF-8. */
    public static byte[] getBytes(String text, String charset) {
        try {
            return (text == null ? "" : text).getBytes(StringUtils.isNullOrEmpty(charset) ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e, 301, "Unsupported charset: " + charset);
        }
    }
}
