// Stand-in for the vendor's FIPS crypto provider: no FIPS-validated module is at hand, so its engines hand on
// to the JDK's installed JCA providers.
package ZenneVia;

class FipsCryptoProvider extends DefaultCryptoProvider {
    FipsCryptoProvider() {
        super("FIPS Crypto Provider", null);
    }
}
