// Stand-in for the TLS engine's session: keeps the context, cipher suites and agreed options it is built
// with; no protocol runs.
package ZenneVia;

import java.util.Vector;

class CryptoSession {
    final Object context;
    final CipherSuite[] suites;
    final Vector<String> preferences;

    CryptoSession(Object context, CipherSuite[] suites, Vector<String> preferences) {
        this.context = context;
        this.suites = suites;
        this.preferences = preferences;
    }
}
