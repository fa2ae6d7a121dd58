// Stand-in for a crypto provider's key factory engine: a JCA KeyFactory over the provider's implementation.
package ZenneVia;

import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.Provider;

class KeyFactoryEngine extends KeyFactory {
    KeyFactoryEngine(KeyFactorySpi spi, Provider.Service service) {
        super(spi, service.getProvider(), service.getAlgorithm());
    }
}
