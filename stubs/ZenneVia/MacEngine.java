// Stand-in for a crypto provider's MAC engine: a JCA Mac over the provider's implementation.
package ZenneVia;

import java.security.Provider;
import javax.crypto.Mac;
import javax.crypto.MacSpi;

class MacEngine extends Mac {
    MacEngine(MacSpi spi, Provider.Service service) {
        super(spi, service.getProvider(), service.getAlgorithm());
    }
}
