package ZenneVia;

/**
 * A request to scan a provider table, handed to its QueryOperation.
 */
public class ScanRequest {
    private final ScanPlan plan;

    public ScanRequest(ScanPlan plan) {
        this.plan = plan;
    }

    public ScanPlan getPlan() {
        return plan;
    }
}
