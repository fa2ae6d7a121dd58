/*
 * Holds one mutable int; clear resets it to zero, the same as set(0).
 */
package ZenneVia;

/** A settable int, cleared to 0. */
public class IntHolder {
    private int value;

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void clear() {
        value = 0;
    }
}
