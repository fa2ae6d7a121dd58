package ZenneVia;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/** Key material of one key type, made into JCA keys by the subclass. */
abstract class AbstractKeyParams {
    public int keyType;
    public PublicKey publicKey;
    public PrivateKey privateKey;

    public abstract int getBitLength();

    /** The named provider's key factory, or the first installed one when no provider is named. */
    protected KeyFactory getKeyFactory(String algorithm, String provider) throws GeneralSecurityException {
        return StringUtils.isNullOrEmpty(provider) ? KeyFactory.getInstance(algorithm)
                : KeyFactory.getInstance(algorithm, provider);
    }
}
