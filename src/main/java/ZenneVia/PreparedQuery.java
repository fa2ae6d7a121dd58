package ZenneVia;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement ready to run on its connection (QueryPlanner.prepare gives it). execute binds the parameters
 * and runs it: a query gives its rows; INSERT into a #TEMP table adds the rows there; any other statement
 * goes to the connection's provider (see DataProvider). A statement that changes rows gives a cursor
 * without columns whose getUpdateCount is the number of rows.
 */
public class PreparedQuery {
    // the mode in which execute only describes: a query runs over its tables' columns without reading
    // rows, its parameters null; any other statement does not run
    static final int DESCRIBE = 2;

    private final DataConnection connection;
    private final QueryNode statement;
    private final int maxRows;
    private int mode;
    // a statement prepared for a client of the MySQL remoting (CatalogAdapter.prepare): whether it is a
    // query, the prepared statement that runs it, its result columns and its parameters
    private boolean query;
    private PreparedQuery request;
    private ColumnInfo[] columns;
    private ParamValue[] parameters;

    PreparedQuery(DataConnection connection, QueryNode statement, int maxRows) {
        this.connection = connection;
        this.statement = statement;
        this.maxRows = maxRows;
    }

    // a statement prepared for a client of the MySQL remoting; query: whether it is a query
    public PreparedQuery(boolean query) {
        this(null, null, 0);
        this.query = query;
    }

    public PreparedQuery getRequest() {
        return request;
    }

    public void setRequest(PreparedQuery request) {
        this.request = request;
    }

    public void setColumns(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public void setParameters(ParamValue[] parameters) {
        this.parameters = parameters;
    }

    // 0 runs the statement, DESCRIBE only describes it
    public void setMode(int mode) {
        this.mode = mode;
    }

    // executes the statement in its mode without parameter values
    public ResultCursor run() throws Exception {
        return execute(null);
    }

    // the statement after the rewrite steps
    public QueryNode getStatement() {
        return statement;
    }

    public ResultCursor execute(ParamMetadata parameters) throws Exception {
        boolean describe = mode == DESCRIBE;
        // Describing a statement that is not a query runs nothing. Its update count is -1.
        if (describe && !(statement instanceof QueryBlock)) {
            return updateCount(-1);
        }
        // The values are set on the parameter literals of the statement itself, before the
        // executor reads them.
        bind(parameters, describe);
        QueryExecutor executor = new QueryExecutor(new DefaultExecutionContext(connection, parameters, null));
        executor.describe = describe;
        if (statement instanceof QueryBlock) {
            QueryExecutor.Rows rows = executor.run((QueryBlock) statement, null);
            List<Object[]> data = rows.getData();
            // A maxRows of 0 or less means no cap. With maxRows 100 and 250 rows, the first 100
            // are returned.
            if (maxRows > 0 && data.size() > maxRows) {
                data = data.subList(0, maxRows);
            }
            return new RowSetCursor(null, rows.getColumns(), new RowListStream(data));
        }
        // UpsertStatement is left out here, so an upsert goes on to the provider like any other
        // statement.
        if (statement instanceof InsertStatement && !(statement instanceof UpsertStatement)
                && TableLookup.isTemp(statement.getTable().getName())) {
            return updateCount(insertTemp((InsertStatement) statement, executor));
        }
        if (connection.getProvider() == null) {
            throw ErrorFactory.create("The statement is not supported yet: {0}", statement);
        }
        return connection.getProvider().execute(connection, new Query(statement));
    }

    // the literals of the statement, its parameters among them, in order
    public List<SqlLiteral> getTokens() throws Exception {
        final List<SqlLiteral> tokens = new ArrayList<SqlLiteral>();
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode node) throws Exception {
                if (node instanceof QueryBlock) {
                    // LIMIT and OFFSET are handed to rewriteNode so that their literals are among
                    // the tokens.
                    rewriteNode(((QueryBlock) node).getLimit());
                    rewriteNode(((QueryBlock) node).getOffset());
                }
                return super.visitNode(node);
            }

            @Override
            protected SqlExpression rewriteNode(SqlExpression e) throws Exception {
                if (e instanceof SqlLiteral) {
                    tokens.add((SqlLiteral) e);
                }
                return super.rewriteNode(e);
            }
        }.visitNode(statement);
        return tokens;
    }

    // gives each parameter of the statement its value (null when only describing)
    private void bind(ParamMetadata parameters, boolean describe) throws Exception {
        for (SqlLiteral p : getTokens()) {
            if (p.isParameter()) {
                // Running without parameter values is an error only when the statement has a
                // parameter. Describing binds null to each one.
                if (parameters == null && !describe) {
                    throw ErrorFactory.create("No value was given for the parameter {0}.", p.getName());
                }
                p.setValue(ExpressionEvaluator.toTypedValue(describe ? null : parameters.valueOf(p)));
            }
        }
    }

    // adds the rows of INSERT INTO x#TEMP to the table (created by its first insert); new names add columns
    private int insertTemp(InsertStatement insert, QueryExecutor executor) throws Exception {
        TableLookup.TempTable table = connection.getTableLookup().create(insert.getTable().getName());
        List<String> names = new ArrayList<String>();
        for (SqlExpression item : insert.getItems()) {
            names.add(item.getName());
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        if (insert.getQuery() != null) {
            QueryExecutor.Rows q = executor.run(insert.getQuery(), null);
            // INSERT ... SELECT without a column list takes the query's column names.
            if (names.isEmpty()) {
                for (ColumnInfo c : q.getColumns()) {
                    names.add(c.getName());
                }
            }
            rows.addAll(q.getData());
        } else {
            Object[] values = new Object[insert.getItems().size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = executor.getEvaluator().evaluate(insert.getItems().get(i).getExpression(), null);
            }
            rows.add(values);
        }
        ColumnInfo[] existing = table.getColumns();
        // An unnamed item makes the values positional: they go to the table's existing columns in
        // order, so the counts must match. Existing (a, b) with VALUES (1, 2) gives a = 1 and b =
        // 2.
        if (names.contains(null)) {
            if (existing.length != names.size()) {
                throw ErrorFactory.create("The INSERT into {0} must name its columns.", table.getName());
            }
            for (int i = 0; i < existing.length; i++) {
                names.set(i, existing[i].getName());
            }
        }
        // Only the first row is checked, since the rows of one query or VALUES list share one
        // width.
        if (!rows.isEmpty() && rows.get(0).length != names.size()) {
            throw ErrorFactory.create("The INSERT into {0} gives {1} values for {2} columns.", table.getName(),
                    rows.get(0).length, names.size());
        }
        // at maps each inserted value to its table column. A name the table lacks adds a column
        // typed by the first row's value, or VARCHAR when that value is null or there are no rows.
        int[] at = new int[names.size()];
        for (int i = 0; i < at.length; i++) {
            at[i] = table.indexOf(names.get(i));
            if (at[i] < 0) {
                Object first = rows.isEmpty() ? null : rows.get(0)[i];
                int type = first == null ? java.sql.Types.VARCHAR : FunctionEvaluator.typeOf(first);
                table.addColumn(new ColumnInfo(names.get(i), type, 0));
                at[i] = table.indexOf(names.get(i));
            }
        }
        for (Object[] values : rows) {
            // Each row is as wide as the table is now, so a column the insert does not name is
            // null.
            Object[] row = new Object[table.getColumns().length];
            for (int i = 0; i < at.length; i++) {
                row[at[i]] = values[i];
            }
            table.addRow(row);
        }
        // The update count is the number of rows inserted.
        return rows.size();
    }

    /**
     * A cursor with no columns and no rows that carries only the count.
     */
    private static ResultCursor updateCount(int count) {
        List<Object[]> none = new ArrayList<Object[]>();
        RowSetCursor cursor = new RowSetCursor(null, new ColumnInfo[0], new RowListStream(none));
        cursor.setUpdateCount(count);
        return cursor;
    }
}
