package ZenneVia;

/**
 * A period of time relative to today that date criteria can name (THIS_QUARTER, ...): from its start
 * (included) to its end (excluded), as date-time literals written the way the query environment writes
 * dates.
 */
public abstract class PeriodBase {
    protected final QueryEnvironment environment;

    protected PeriodBase(QueryEnvironment environment) {
        this.environment = environment;
    }

    public abstract String getName();

    public abstract SqlLiteral getStart();

    public abstract SqlLiteral getEnd();
}
