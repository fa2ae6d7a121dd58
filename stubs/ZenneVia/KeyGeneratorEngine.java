// Stand-in for a crypto provider's key generator engine: hands on to a JCA KeyGenerator of the provider.
package ZenneVia;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

class KeyGeneratorEngine extends BaseCodec {
    private final KeyGenerator generator;

    KeyGeneratorEngine(KeyGenerator generator) {
        this.generator = generator;
    }

    public SecretKey generateKey() {
        return this.generator.generateKey();
    }
}
