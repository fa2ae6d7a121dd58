package ZenneVia;

/**
 * How much of a query a provider table can run: None when some clause is beyond it (see
 * QueryPushdownInfo.getClauses), Partial when it can take the WHERE criteria, Complete when all of it.
 */
public enum SupportLevel {
    /**
     * ordinal() grows with the support, from None through Partial to Complete.
     */
    None,
    Partial,
    Complete
}
