package ZenneVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares a statement: parses it, runs the rewrite steps and pre-evaluates the constant calls of the
 * select lists (ColumnFormulaEvaluator).
 */
public class QueryPlanner {

    /**
     * maxRows: the most rows a query gives, 0 for all.
     * Throws the parse error, or the first error of the rewrite steps.
     */
    public PreparedQuery prepare(DataConnection connection, int maxRows, String sql) throws Exception {
        return prepare(connection, maxRows, new SqlDialect().parse(sql));
    }

    // a parsed statement of the MySQL remoting, prepared on the driver's connection
    public PreparedQuery create(RemoteJdbcDriver driver, Query query) throws Exception {
        // Statements of the remoting are prepared with maxRows 0, so they have no row limit.
        return prepare(driver.getModel(), 0, query.getStatement());
    }

    /**
     * SQL of the MySQL remoting, prepared on the driver's connection. flags are the JdbcStatement flags of the
     * statement it comes from (the remoting's are PREPARED): without a licence they are refused, as the driver's
     * prepared statements are.
     */
    public PreparedQuery createForSql(RemoteJdbcDriver driver, int flags, String sql) throws Exception {
        // Flags are checked before the SQL is parsed, so a refused statement is never planned.
        driver.checkFlags(flags);
        return prepare(driver.getModel(), 0, sql);
    }

    private PreparedQuery prepare(DataConnection connection, int maxRows, QueryNode statement) throws Exception {
        List<Exception> errors = new ArrayList<Exception>();
        AliasRewriteBase.rewriteAll(statement, connection, connection, errors);
        if (!errors.isEmpty()) {
            // Only the first error of the rewrite steps is thrown and the rest are dropped. If any
            // step fails, nothing is pre-evaluated.
            throw errors.get(0);
        }
        preEvaluate(connection, statement);
        return new PreparedQuery(connection, statement, maxRows);
    }

    // replaces the constant calls and EXISTS of the select lists by their values
    private static void preEvaluate(final DataConnection connection, QueryNode statement) throws Exception {
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode node) throws Exception {
                if (node instanceof SelectNode) {
                    SelectNode select = (SelectNode) node;
                    ArgList<SqlExpression> items = select.getSelectItems();
                    for (int i = 0; i < items.size(); i++) {
                        // Each select item gets its own evaluator, so nothing one item sets on an
                        // evaluator carries into the next.
                        ColumnFormulaEvaluator evaluator = new ColumnFormulaEvaluator(connection);
                        evaluator.clauseType = ClauseType.COLUMNS;
                        // The item is replaced in place, so the statement given to PreparedQuery
                        // holds the rewritten tree.
                        items.set(i, evaluator.rewriteSelectItem(items.get(i)));
                    }
                }
                // The node goes on to the base visitor only after its select list is rewritten.
                return super.visitNode(node);
            }
        }.visitNode(statement);
    }
}
