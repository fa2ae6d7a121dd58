// Stand-in for the platform crypto provider: its engines hand on to the JDK's installed JCA providers.
package ZenneVia;

class PlatformCryptoProvider extends DefaultCryptoProvider {
    PlatformCryptoProvider() {
        super("Platform Crypto Provider", null);
    }
}
