/*
 * Holds a static suffix test on byte arrays.
 */
package ZenneVia;

import java.util.Arrays;

/** Tests on byte arrays. */
final class ByteArrays {
    private ByteArrays() {
    }

    static boolean endsWith(byte[] data, byte[] suffix) {
        // Checking the length first keeps the range start non-negative; an empty suffix matches.
        return data.length >= suffix.length && Arrays.equals(data, data.length - suffix.length, data.length, suffix, 0, suffix.length);
    }
}
