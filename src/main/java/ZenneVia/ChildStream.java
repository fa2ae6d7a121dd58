package ZenneVia;

/** A child of a StreamState, signalled when nothing is pending on its parent any more. */
public interface ChildStream {
    long getId();

    void signal(int event);
}
