/*
 * Keeps a process-wide default crypto provider in a static field, which starts as the default
 * implementation. setFipsMode, setProvider and createProvider replace or produce instances.
 * Subclasses supply the algorithm names and JCA objects, and isSupported checks a name against
 * their list.
 */
package ZenneVia;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.List;
import javax.crypto.Mac;

abstract class CryptoProvider {
    private static CryptoProvider defaultProvider = new DefaultCryptoProvider();

    /**
     * <summary> Sets crypto provider to either Fips-compliant or non-Fips-compliant.
     * </summary> <param name="fipsMode">enable fips if true </param>
     */
    public static void setFipsMode(boolean fipsMode) {
        // true maps to type 2 (FIPS); false maps to 1, which createProvider treats as the default
        // provider.
        setProvider(createProvider(fipsMode ? 2 : 1));
    }

    /**
     * <summary> Returns true, if Fips mode enabled. </summary>
     */
    public static boolean isFipsMode() {
        return defaultProvider instanceof FipsCryptoProvider;
    }

    /**
     * Only a CryptoProvider or a String changes the default; any other argument, including null,
     * leaves it as it is.
     */
    public static void setProvider(Object provider) {
        if (provider instanceof CryptoProvider) {
            defaultProvider = (CryptoProvider) provider;
        } else if (provider instanceof String) {
            String s = (String) provider;
            // An empty name or the default provider's own name resets to a new default provider
            // rather than looking up a named one.
            if (s == null || s.length() == 0 || CodecUtils.textEquals(s,
                    "/n software Default Crypto Provider")) {
                defaultProvider = new DefaultCryptoProvider();
            } else {
                try {
                    defaultProvider = new NamedCryptoProvider(s);
                } catch (Exception ex) {
                    // A failure to build the named provider is wrapped with code 202, and the
                    // previous default stays in place.
                    throw new ApiException(ex, 202, "Could not set default crypto provider: "
                            + ApiException.messageOf(ex));
                }
            }
        }
    }

    public static CryptoProvider getProvider() {
        return defaultProvider;
    }

    /**
     * Type 2 gives FIPS, 3 gives the platform provider, and any other value gives the default.
     */
    public static CryptoProvider createProvider(int type) {
        if (2 == type) {
            return new FipsCryptoProvider();
        } else if (3 == type) {
            return new PlatformCryptoProvider();
        } else {
            return new DefaultCryptoProvider();
        }
    }

    private boolean containsName(List names, String s) {
        for (int i = 0; i < names.size(); i++) {
            if (CodecUtils.textEquals(s, (String) names.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupported(String algorithm) {
        try {
            // Any exception from listNames, or a name that isn't listed, gives false instead of an
            // error.
            return containsName(listNames(), algorithm);
        } catch (Exception ex) {
            return false;
        }
    }

    public abstract String getName();

    public abstract List listNames() throws ProtocolException;

    public abstract BaseCodec getKeyGenerator(String algorithm) throws ProtocolException;

    public abstract Signature getSignature(String algorithm) throws ProtocolException;

    public abstract KeyFactory getKeyFactory(String algorithm) throws ProtocolException;

    public abstract MessageDigest getMessageDigest(String algorithm) throws ProtocolException;

    public abstract Mac getMac(String algorithm) throws ProtocolException;
}
