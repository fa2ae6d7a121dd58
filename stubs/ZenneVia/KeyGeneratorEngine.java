// Stand-in for a crypto provider's key generator engine: holds a JCA KeyGenerator of the provider.
package ZenneVia;

import javax.crypto.KeyGenerator;

class KeyGeneratorEngine extends BaseCodec {
    private final KeyGenerator generator;

    KeyGeneratorEngine(KeyGenerator generator) {
        this.generator = generator;
    }
}
