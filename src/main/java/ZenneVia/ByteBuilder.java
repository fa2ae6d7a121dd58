package ZenneVia;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A growable byte buffer: a ByteArrayOutputStream under the names its users call. */
class ByteBuilder extends ByteArrayOutputStream {
    void append(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    // where needle first starts in data[from..to), -1 when it does not
    static int indexOf(byte[] data, byte[] needle, int from, int to) {
        for (int i = from; i <= to - needle.length; i++) {
            if (Arrays.equals(data, i, i + needle.length, needle, 0, needle.length)) {
                return i;
            }
        }
        return -1;
    }
}
