/*
 * Provides the DES cipher on top of SymmetricCipherBase, with 64-bit key, block and feedback sizes
 * set in the constructor. Encryptors and decryptors are created only when
 * EmptyBytes.allowDeprecatedCiphers is set. Key setting rejects weak and semi-weak keys.
 */
package ZenneVia;

public class DesCipher extends SymmetricCipherBase
{
    public DesCipher() {

		legalKeySizes = new KeySizes [] {new KeySizes(64, 64, 0)};   
        legalBlockSizes = new KeySizes [] {new KeySizes(64, 64, 0)};   

	    blockSize = 64; 
	    
	    feedbackSize = 64; 
	    
	    keySize = 64;
        
        cipherMode = 1; 
        paddingMode = 1; 
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws ProtocolException
    {
        // The flag is checked on each call, not at construction, so toggling it affects existing
        // instances.
        if(! EmptyBytes.allowDeprecatedCiphers) {
            throw new ProtocolException("DES is deprecated.");
        }

        return new DesDecryptTransform(key, iv, cipherMode, paddingMode, feedbackSize);
    }

    @Override
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws ProtocolException
    {
        if(! EmptyBytes.allowDeprecatedCiphers) {
            throw new ProtocolException("DES is deprecated.");
        }

        return new DesEncryptTransform(key, iv, cipherMode, paddingMode, feedbackSize);
    }

    @Override
    public void generateKey() throws ProtocolException
    {
        // 64 / 8 gives 8 random bytes. Going through setKey means the weak-key check also applies
        // to generated keys.
        setKey(CryptoUtils.randomBytes(keySize / 8));
    }

    @Override
    public void generateIv() throws ProtocolException
    {
        // 64 / 8 gives an 8-byte IV, one block.
        setIv(CryptoUtils.randomBytes(blockSize / 8));
    }

    @Override
    public void setKey(byte[] key) throws ProtocolException
    {
        // The check runs before the key is stored, so a rejected key leaves the previous one in
        // place.
        checkKeyStrength(key, 0);
        super.setKey(key);
    }

    protected static void checkKeyStrength(byte [] keyBytes, int keyLength) throws ProtocolException
    {
        if(CryptoUtils.isWeakKey(keyBytes, 0) || CryptoUtils.isSemiWeakKey(keyBytes, 0))
        {
            throw new ProtocolException("Invalid key: too weak.");
        }
    }
}
