// Stand-in for the MySQL remoting server (the host of MySqlListenerConfig and the remoting commands): its zlib
// compression; it hands on to the JDK's Deflater.
package ZenneVia;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public final class Compressor {

    private Compressor() {
    }

    /**
     * The input deflated with zlib's settings: method 8 (deflate), windowBits below 0 for raw deflate else the
     * zlib format (the JDK always uses a 32K window and zlib's default memory level), strategy 0 default, 1
     * filtered, 2 Huffman only, level 0..9 or -1. Without compress the input is given as it is.
     */
    public static byte[] compress(byte[] input, int method, int windowBits, int memoryLevel, int strategy,
            boolean compress, int level) {
        if (!compress) {
            return input.clone();
        }
        if (method != Deflater.DEFLATED) {
            throw new IllegalArgumentException("The compression method " + method + " is not deflate (8).");
        }
        Deflater deflater = new Deflater(level, windowBits < 0);
        try {
            deflater.setStrategy(strategy);
            deflater.setInput(input);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }
}
