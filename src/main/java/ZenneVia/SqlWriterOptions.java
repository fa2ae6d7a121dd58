package ZenneVia;

/**
 * How a SqlWriter writes a statement.
 */
public class SqlWriterOptions {
    /**
     * Off by default, so bound parameters are written as placeholders until this is set.
     */
    private boolean inlineLiterals = false;

    // true: parameters with a bound value are written as that literal value, not as ? or @name
    public boolean isInlineLiterals() {
        return inlineLiterals;
    }

    public void setInlineLiterals(boolean inlineLiterals) {
        this.inlineLiterals = inlineLiterals;
    }
}
