package ZenneVia;

/** The shared empty byte array and the global switch that lets deprecated ciphers (DES) be created. */
public final class EmptyBytes {
    public static final byte[] EMPTY = new byte[0];
    public static boolean allowDeprecatedCiphers = false;

    private EmptyBytes() {
    }
}
