/*
 * Runs a criteria check over each accepted query node, wrapped in a Query; any exception the check
 * throws is added to the shared errors list instead of propagating.
 */
package ZenneVia;

import java.util.List;

/**
 * Checks queries for contradictory criteria and collects the errors found.
 */
public final class ContradictoryCriteriaValidator extends AliasRewriteBase {
    public ContradictoryCriteriaValidator(QueryContext ctx, List<Exception> w) {
        super(AliasMode.ContradictoryCriteria, ctx, w);
    }

    @Override
    protected boolean accepts(QueryNode node) {
        return isApplicable(node);
    }

    @Override
    public void visit(QueryNode node, RewriteContext ctx) {
        try {
            CriteriaChecker v = new CriteriaChecker();
            Query q = new Query(node);
            v.check(q);
        } catch (Exception ex) {
            errors.add(ex);
        }
    }
}
