package ZenneVia;

/**
 * A step of a query plan.
 */
public abstract class PlanNode {
}
