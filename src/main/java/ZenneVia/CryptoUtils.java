/*
 * Gives random bytes from one shared SecureRandom and tests whether the eight key bytes at an
 * offset match a listed DES weak or semi-weak key. The low bit of each byte is masked out before
 * comparing, so a key that differs from a listed one only in parity still matches.
 */
package ZenneVia;

import java.security.SecureRandom;
import java.util.HexFormat;

/** Random bytes and the DES weak and semi-weak key tests. */
final class CryptoUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    // With their parity bits; compared without them.
    private static final String[] WEAK_KEYS = {
        "0101010101010101", "FEFEFEFEFEFEFEFE", "E0E0E0E0F1F1F1F1", "1F1F1F1F0E0E0E0E"};
    private static final String[] SEMI_WEAK_KEYS = {
        "01FE01FE01FE01FE", "FE01FE01FE01FE01", "1FE01FE00EF10EF1", "E01FE01FF10EF10E",
        "01E001E001F101F1", "E001E001F101F101", "1FFE1FFE0EFE0EFE", "FE1FFE1FFE0EFE0E",
        "011F011F010E010E", "1F011F010E010E01", "E0FEE0FEF1FEF1FE", "FEE0FEE0FEF1FEF1"};

    private CryptoUtils() {
    }

    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static boolean isWeakKey(byte[] key, int offset) {
        return isListed(WEAK_KEYS, key, offset);
    }

    public static boolean isSemiWeakKey(byte[] key, int offset) {
        return isListed(SEMI_WEAK_KEYS, key, offset);
    }

    private static boolean isListed(String[] keys, byte[] key, int offset) {
        // No key, or fewer than eight bytes from the offset, counts as not listed rather than
        // raising an error.
        if (key == null || key.length < offset + 8) {
            return false;
        }
        for (String listed : keys) {
            byte[] bytes = HexFormat.of().parseHex(listed);
            int i = 0;
            // For example, 0x00 and 0x01 XOR to 0x01, which the 0xFE mask clears, so the pair
            // counts as equal.
            while (i < 8 && ((bytes[i] ^ key[offset + i]) & 0xFE) == 0) {
                i++;
            }
            if (i == 8) {
                return true;
            }
        }
        return false;
    }
}
