package ZenneVia;

/** Base of the delimited-format syntaxes; it keeps nothing of its own to copy. */
public abstract class SyntaxBase {
    /**
     * The base copies nothing, so an overriding subclass may call it or skip it.
     */
    public void copyFrom(SyntaxBase other) {
    }
}
