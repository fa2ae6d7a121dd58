package ZenneVia;

/**
 * The strategy for a sheet of few pages (or many columns): its key column is read at once.
 */
public class SmallBatchStrategy extends ErrorSink {
}
