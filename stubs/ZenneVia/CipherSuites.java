// Stand-in for the TLS engine's cipher-suite table: the suites of the JDK's default TLS context.
package ZenneVia;

import java.security.GeneralSecurityException;
import javax.net.ssl.SSLContext;

final class CipherSuites {
    private CipherSuites() {
    }

    /** The supported suites (the caller asks for all of them, not only the enabled ones). */
    static CipherSuite[] getSupported(boolean enabledOnly) throws GeneralSecurityException {
        String[] names = SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites();
        CipherSuite[] suites = new CipherSuite[names.length];
        for (int i = 0; i < names.length; i++) {
            suites[i] = new CipherSuite(names[i]);
        }
        return suites;
    }
}
