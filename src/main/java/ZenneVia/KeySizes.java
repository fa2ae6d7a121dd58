package ZenneVia;

/** A range of legal key or block sizes in bits: min to max in steps of skip (0: min only). */
public class KeySizes {
    final int min;
    final int max;
    final int skip;

    public KeySizes(int min, int max, int skip) {
        this.min = min;
        this.max = max;
        this.skip = skip;
    }
}
