package ZenneVia;

import java.util.Arrays;

/**
 * Plans the scans of a provider table (see DataProvider). The engine sets connection, then calls
 * execute for each scan; this base reads the table once with the pushed criteria. A provider's
 * operation overrides execute or planOperation, and getRestriction to name the key columns by which
 * its table is fetched (the Smartsheet one is SubQueryPermissionChecker).
 */
public class QueryOperation {
    protected DataConnection connection;
    protected ScanRequest request;
    // the provider's description of the table being scanned
    protected Object schema;

    // the plan for the query of the scan
    protected OperationResult planOperation(QueryBlock query) {
        return new ScanResult(ScanStatus.None);
    }

    // sets up the state of the request before it is planned
    public void prepare() {
    }

    public OperationResult execute(ScanRequest scan) throws Exception {
        // prepare and isRestricted read request, so it is stored before either runs.
        request = scan;
        prepare();
        return planOperation(scan.getPlan().getQuery().getBody());
    }

    /**
     * How the table must be fetched with respect to the column (a FetchRestriction), null when it may be
     * fetched with any criteria on it. scope is the row of the outer query when there is one, else null.
     */
    protected Object getRestriction(EvalScope scope, TableContext table, String column) throws ProcedureException {
        return null;
    }

    /**
     * True when the WHERE tests a column of the table (one of columns) for equality with values (=, IN,
     * under AND) and getRestriction restricts the fetch by that column.
     */
    protected boolean isRestricted(Condition where, ColumnInfo[] columns) throws ProcedureException {
        TableContext table = request.getPlan().getQuery().getTable();
        for (SqlExpression test : ExpressionEvaluator.conjuncts(where)) {
            ColumnRef column = ExpressionEvaluator.keyTest(test);
            // No outer row exists while planning, so getRestriction gets a null scope. This base's
            // getRestriction returns null, so without an override this is always false.
            if (column != null && TableInfo.hasColumn(Arrays.asList(columns), column.getName())
                    && getRestriction(null, table, column.getName()) != null) {
                return true;
            }
        }
        return false;
    }
}
