package ZenneVia;

/**
 * The provider seam: how the engine reaches the tables and procedures that are not #TEMP tables.
 * The connection holds one provider (DataConnection.setProvider); the engine calls it as follows.
 * <ul>
 * <li>getColumns: the columns of a table (the rewrite steps and the executor read them); null when the
 * provider has no such table.</li>
 * <li>getQueryOperation: the operation that plans the scans of a table (the Smartsheet one is
 * SubQueryPermissionChecker; null reads the table once per scan). Before each scan the engine sets its
 * connection field and calls execute(new ScanRequest(new ScanPlan(query, table options)));
 * ScanStatus.Complete asks for one fetch per value of a key column the operation restricts (getRestriction
 * gives a FetchRestriction for it), so a pushed "key IN (a, b)" is fetched as "key = a" and "key = b";
 * the key values of the outer table of an INNER or LEFT join ON key = column are pushed down as such a
 * list.</li>
 * <li>execute: runs a statement on the provider. For a scan the query is "SELECT * FROM table [WHERE
 * criteria]", the criteria being the WHERE tests of the table that ClauseCollector accepts (the engine
 * applies the whole statement to the rows again); the cursor gives the table's rows with their columns.
 * INSERT, UPDATE, DELETE and UPSERT on a provider table and EXEC come here as they were written (after
 * the rewrite steps, parameters bound); the cursor gives the output rows and getUpdateCount the rows
 * affected (-1 when none).</li>
 * </ul>
 */
public interface DataProvider {

    /**
     * Gives null, not an exception, for a missing table; DataConnection turns that null into the
     * "does not exist" error.
     */
    ColumnInfo[] getColumns(DataConnection connection, String schema, String table) throws Exception;

    QueryOperation getQueryOperation(DataConnection connection, TableContext table) throws Exception;

    /**
     * Because the engine applies the whole statement to the scanned rows again, a scan may give
     * more rows than the criteria allow, but never fewer.
     */
    ResultCursor execute(DataConnection connection, Query query) throws Exception;
}
