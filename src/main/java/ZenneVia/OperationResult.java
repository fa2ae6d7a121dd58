package ZenneVia;

/**
 * What a QueryOperation decided for a scan.
 */
public interface OperationResult {

    ScanStatus getStatus();
}
