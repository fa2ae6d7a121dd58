package ZenneVia;

/**
 * The criteria a statement on a table must give (the columns to test in its WHERE), e.g.
 * RequiredCriteriaBuilder.
 */
public interface CriteriaProvider {

    ArgList<SqlExpression> getRequiredCriteria(DataProvider ds, QueryContext context, QueryNode node) throws Exception;
}
