package ZenneVia;

/**
 * The kind of failure an error message reports.
 */
public enum ErrorCategory {
    // OAuth settings or tokens.
    OAUTH,
    // Table and column metadata.
    METADATA
}
