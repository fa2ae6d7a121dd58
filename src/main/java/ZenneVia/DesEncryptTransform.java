package ZenneVia;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES encryption in the modes and paddings of BlockCipherMode; the DES block function is the JDK's. */
class DesEncryptTransform extends BlockCipherMode {
    private final Cipher des;

    DesEncryptTransform(byte[] key, byte[] iv, int cipherMode, int paddingMode, int feedbackSize)
            throws ProtocolException {
        this(key, iv, cipherMode, paddingMode, feedbackSize, true);
    }

    /** forward: the DES encryption function, which the feedback modes use both ways. */
    protected DesEncryptTransform(byte[] key, byte[] iv, int cipherMode, int paddingMode, int feedbackSize,
            boolean forward) throws ProtocolException {
        // CFB with 8-bit feedback is CFB8
        super(iv, cipherMode == 4 && feedbackSize == 8 ? 6 : cipherMode, paddingMode, 8, 0, 0);
        try {
            this.des = Cipher.getInstance("DES/ECB/NoPadding");
            this.des.init(forward ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ProtocolException("Invalid DES key: " + e.getMessage());
        }
    }

    @Override
    protected void processBlock() throws Exception {
        this.des.doFinal(this.work, 0, this.work.length, this.work, 0);
    }
}
