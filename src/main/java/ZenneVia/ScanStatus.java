package ZenneVia;

/**
 * The plan a QueryOperation gives for a scan: None reads the table once with the pushed criteria,
 * Complete fetches it once per value of a key column the operation restricts (see DataProvider).
 */
public enum ScanStatus {
    None,
    Complete
}
