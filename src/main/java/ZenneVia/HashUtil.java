package ZenneVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** Hex digests of a content by JCA algorithm name (MD5, SHA1, SHA256, ...). */
final class HashUtil {
    private HashUtil() {
    }

    public static String digest(String algorithm, byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new ApiException(e, 301, "Unsupported hash algorithm: " + algorithm);
        }
    }
}
