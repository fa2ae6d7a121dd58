package ZenneVia;

import java.util.Vector;

/** A crypto session factory's context and the options both sides offer. */
abstract class AbstractCryptoFactory {
    protected Object context;
    protected Vector<String> remoteOptions = new Vector<>();
    protected Vector<String> localOptions = new Vector<>();
}
