package ZenneVia;

/** The block sizes, in bytes, a transform reads and writes. */
final class CipherSizes {
    private CipherSizes() {
    }

    public static int inputBlockSize(CryptoTransform transform) {
        return transform instanceof BlockCipherBase ? ((BlockCipherBase) transform).blockSize : 1;
    }

    /** A block cipher writes blocks of the size it reads. */
    public static int outputBlockSize(CryptoTransform transform) {
        return inputBlockSize(transform);
    }
}
