package ZenneVia;

import java.util.Vector;

/** Builds a crypto session for a context from the options both sides offer. */
abstract class AbstractCryptoFactory {
    protected Object context;
    protected Vector<String> remoteOptions = new Vector<>();
    protected Vector<String> localOptions = new Vector<>();

    public abstract CryptoSession create() throws Exception;
}
