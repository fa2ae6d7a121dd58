package ZenneVia;

/**
 * How a provider table must be fetched with respect to a column: at level Ultimate once per value of the
 * column (a child table read by its parent key).
 */
public class FetchRestriction {

    public enum Level {
        Ultimate
    }

    private final Level level;

    public FetchRestriction(Level level, int limit) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
