package ZenneVia;

import java.util.Arrays;

/** Parts of byte arrays. */
final class ByteSlices {
    private ByteSlices() {
    }

    // the bytes from start up to (not including) end
    static byte[] slice(byte[] data, int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }
}
