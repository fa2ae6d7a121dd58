package ZenneVia;

/**
 * The criteria an UPDATE or DELETE on a table must give (the columns to test in its WHERE).
 */
public interface AsyncCriteriaProvider {

    ArgList<SqlExpression> getCudCriteria(DataProvider ds, QueryContext context, QueryNode node) throws Exception;
}
