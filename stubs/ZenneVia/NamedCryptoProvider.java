// Stand-in for a crypto provider chosen by name: its engines hand on to the installed JCA provider of that name.
package ZenneVia;

import java.security.Provider;
import java.security.Security;

class NamedCryptoProvider extends DefaultCryptoProvider {
    NamedCryptoProvider(String name) throws ProtocolException {
        super(name, installed(name));
    }

    private static Provider installed(String name) throws ProtocolException {
        Provider provider = Security.getProvider(name);
        if (provider == null) {
            throw new ProtocolException("No crypto provider named " + name + " is installed.");
        }
        return provider;
    }
}
