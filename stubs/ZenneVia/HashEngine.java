// Stand-in for the outside hash engine HashAlgorithmWrapper drives: digests and HMACs hand on to the JDK's
// MessageDigest and Mac, and to BouncyCastle for MD4, RIPEMD160 and HMAC-RIPEMD160, which the JDK lacks.
package ZenneVia;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

class HashEngine {
    /** The algorithms by HashAlgorithmWrapper's numbers; MD5SHA1 is MD5 followed by SHA-1. */
    static final String[] ALGORITHMS = {"SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD2", "MD4", "MD5",
        "RIPEMD160", "MD5SHA1", "HmacMD5", "HmacSHA1", "HmacSHA224", "HmacSHA256", "HmacSHA384", "HmacSHA512",
        "HmacRIPEMD160", "SHA3-224", "SHA3-256", "SHA3-384", "SHA3-512", "SHA-512/224", "SHA-512/256"};

    private static final Provider BOUNCY_CASTLE = new BouncyCastleProvider();

    public boolean inConstructor;

    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private int algorithm;
    private boolean strictMode;
    private boolean enabled;
    private String text;
    private byte[] key = EmptyBytes.EMPTY;
    private byte[] iv;

    HashEngine(HashListener events, Object owner) {
    }

    public void setAlgorithm(int algorithm) {
        if (algorithm < 0 || algorithm >= ALGORITHMS.length) {
            throw new ApiException(301, "Unknown hash algorithm: " + algorithm);
        }
        this.algorithm = algorithm;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Adds data to the input the next getDigest hashes. */
    public void setInputData(byte[] data) {
        if (data != null) {
            this.input.writeBytes(data);
        }
    }

    /** The HMAC key. */
    public void setKey(byte[] key) {
        this.key = key == null ? EmptyBytes.EMPTY : key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public String getEncoding() {
        return "UTF-8";
    }

    /** The digest (or HMAC) of the input given since the last reset; the input is then cleared. */
    public byte[] getDigest() {
        byte[] digest = hash(this.input.toByteArray());
        this.input.reset();
        return digest;
    }

    public void reset() {
        this.input.reset();
    }

    /** The hex digest (or HMAC) of the text in getEncoding(). */
    public String digestString(String data) {
        return HexFormat.of().formatHex(hash(CodecUtils.getBytes(data, getEncoding())));
    }

    private byte[] hash(byte[] data) {
        String name = ALGORITHMS[this.algorithm];
        try {
            if (name.equals("MD5SHA1")) {
                byte[] md5 = digest("MD5").digest(data);
                byte[] both = java.util.Arrays.copyOf(md5, md5.length + 20);
                System.arraycopy(digest("SHA-1").digest(data), 0, both, md5.length, 20);
                return both;
            }
            if (name.startsWith("Hmac")) {
                Mac mac;
                try {
                    mac = Mac.getInstance(name);
                } catch (NoSuchAlgorithmException e) {
                    mac = Mac.getInstance(name, BOUNCY_CASTLE);
                }
                mac.init(new SecretKeySpec(this.key, name));
                return mac.doFinal(data);
            }
            return digest(name).digest(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ApiException(e, 301, name + " failed: " + e.getMessage());
        }
    }

    private static MessageDigest digest(String name) throws NoSuchAlgorithmException {
        try {
            return MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            return MessageDigest.getInstance(name, BOUNCY_CASTLE);
        }
    }
}
