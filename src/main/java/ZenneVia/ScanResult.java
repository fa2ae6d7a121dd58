package ZenneVia;

/**
 * The OperationResult of a scan plan.
 */
public class ScanResult implements OperationResult {
    private final ScanStatus status;

    public ScanResult(ScanStatus status) {
        this.status = status;
    }

    @Override
    public ScanStatus getStatus() {
        return status;
    }
}
