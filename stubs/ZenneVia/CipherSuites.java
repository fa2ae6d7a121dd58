// Stand-in for the TLS engine's cipher-suite table: the suites of the JDK's default TLS context.
package ZenneVia;

import java.security.GeneralSecurityException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

final class CipherSuites {
    private CipherSuites() {
    }

    /** enabledOnly: the suites enabled by default, else all supported ones. */
    static CipherSuite[] getSupported(boolean enabledOnly) throws GeneralSecurityException {
        SSLContext context = SSLContext.getDefault();
        SSLParameters parameters = enabledOnly ? context.getDefaultSSLParameters() : context.getSupportedSSLParameters();
        String[] names = parameters.getCipherSuites();
        CipherSuite[] suites = new CipherSuite[names.length];
        for (int i = 0; i < names.length; i++) {
            suites[i] = new CipherSuite(names[i]);
        }
        return suites;
    }
}
