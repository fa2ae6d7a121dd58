package ZenneVia;

/** A listener for both crypto wrappers: CryptoFacade's events and EncryptionWrapper's. */
public interface CryptoListener extends CryptoEvents, CryptoCallback {
}
