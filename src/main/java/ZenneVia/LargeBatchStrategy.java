package ZenneVia;

/**
 * The strategy for a sheet of many pages: its key column is read only as far as the keys need.
 */
public class LargeBatchStrategy extends SkipSink {
}
