package ZenneVia;

/**
 * What the engine needs to know of a function before it evaluates it.
 */
public class FunctionInfo {
    private final boolean aggregate;
    private final boolean volatileValue;

    public FunctionInfo(boolean aggregate, boolean volatileValue) {
        this.aggregate = aggregate;
        this.volatileValue = volatileValue;
    }

    /** A function over the rows of a group (COUNT, SUM, ...). */
    public boolean isAggregate() {
        return aggregate;
    }

    /** The same arguments may give another value, so the call is not evaluated before the query runs. */
    public boolean isVolatile() {
        return volatileValue;
    }
}
