package ZenneVia;

/**
 * The clauses of a query: those an expression visitor is in (COLUMNS, GROUPBY, HAVING, ORDERBY) and those
 * ClauseCollector finds a provider table cannot run.
 */
public enum ClauseType {
    COLUMNS,
    GROUPBY,
    HAVING,
    ORDERBY,
    Union,
    SubSelect,
    Join,
    Where,
    Limit,
    Offset
}
