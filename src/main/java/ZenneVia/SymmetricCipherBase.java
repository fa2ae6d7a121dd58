package ZenneVia;

/**
 * Base of the symmetric ciphers: legal sizes, block/feedback/key sizes in bits, mode and padding numbers
 * (modes 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CFB8; paddings 1 None, 2 PKCS7, 3 Zeros, 4 X9.23, 5 ISO10126),
 * the key and IV, and the transforms built from them.
 */
public abstract class SymmetricCipherBase {
    protected KeySizes[] legalKeySizes;
    protected KeySizes[] legalBlockSizes;
    protected int blockSize;
    protected int feedbackSize;
    protected int keySize;
    protected int cipherMode;
    protected int paddingMode;
    protected byte[] key;
    protected byte[] iv;

    public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws ProtocolException;

    public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws ProtocolException;

    public abstract void generateKey() throws ProtocolException;

    public abstract void generateIv() throws ProtocolException;

    public void setKey(byte[] key) throws ProtocolException {
        if (key == null || !isLegal(legalKeySizes, key.length * 8)) {
            throw new ProtocolException("Invalid key size.");
        }
        this.key = key.clone();
        this.keySize = key.length * 8;
    }

    public void setIv(byte[] iv) throws ProtocolException {
        this.iv = iv.clone();
    }

    private static boolean isLegal(KeySizes[] sizes, int bits) {
        for (KeySizes s : sizes) {
            if (bits >= s.min && bits <= s.max && (s.skip == 0 ? bits == s.min : (bits - s.min) % s.skip == 0)) {
                return true;
            }
        }
        return false;
    }
}
