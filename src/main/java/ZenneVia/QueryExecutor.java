/*
 * Turns a query tree into in-memory rows. run sends a SelectNode to select and a SetOperationNode
 * to union. select builds the FROM rows through chain, source and join, then filters, groups and
 * projects them into EvalScope objects. It computes each output row's ORDER BY key before
 * DISTINCT, sorting and the OFFSET/LIMIT page, keeping the keys in a list parallel to the rows.
 * Subqueries go through subquery, which pushes a depth marker onto running; column sets that
 * marker when it resolves a name outside the subquery, and only unmarked results are stored in
 * results. Rows carries column metadata as parallel lists beside the data arrays, and ProviderScan
 * fills it from the provider's cursors.
 */
package ZenneVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

/**
 * Runs a query as the rewrite steps leave it. Each table of a FROM chain is read through its row source
 * (a derived table, a #TEMP table, the #DUMMY row or a provider table, see DataProvider), the joins are
 * nested loops, then come WHERE, GROUP BY with the aggregates, HAVING, the select list, DISTINCT,
 * ORDER BY, OFFSET and LIMIT; UNION [ALL] joins the rows of its queries. Subqueries are run when a row
 * needs them; the rows of one that does not refer to the outer query are kept for the next row.
 */
public class QueryExecutor {
    /**
     * Where the provider, the #TEMP table lookup and table column metadata come from.
     */
    private final DataConnection connection;
    private final ExpressionEvaluator evaluator;
    /**
     * Decides how GROUP BY, DISTINCT, ORDER BY and USING keys compare text values.
     */
    private final boolean caseSensitive;
    // whether the scans of provider tables read no rows (PreparedQuery.DESCRIBE)
    boolean describe;
    // the rows of the subqueries found not to refer to the outer query
    private final Map<QueryBlock, Rows> results = new IdentityHashMap<QueryBlock, Rows>();
    // the subqueries being run: the depth of their rows' scopes, and whether a column came from above it
    private final List<int[]> running = new ArrayList<int[]>();

    /**
     * The evaluator is built with this executor and the connection's function resolver, so it is
     * ready before any query runs.
     */
    public QueryExecutor(DefaultExecutionContext context) {
        this.connection = context.getConnection();
        this.evaluator = new ExpressionEvaluator(this, context, connection.getFunctionResolver());
        this.caseSensitive = context.isCaseSensitive();
    }

    ExpressionEvaluator getEvaluator() {
        return evaluator;
    }

    // the rows of a query; outer is the row of the enclosing query, or null
    public Rows run(QueryBlock query, EvalScope outer) throws Exception {
        // Any other kind of QueryBlock is rejected with an error rather than returning empty rows.
        if (query instanceof SelectNode) {
            return select((SelectNode) query, outer);
        } else if (query instanceof SetOperationNode) {
            return union((SetOperationNode) query, outer);
        }
        throw ErrorFactory.create("The query {0} is not supported.", query);
    }

    // the rows of a subquery for the row of the outer query
    Rows subquery(QueryBlock query, EvalScope outer) throws Exception {
        // A stored result is handed back as the same Rows object for every later outer row, so
        // callers see shared data.
        Rows rows = results.get(query);
        if (rows != null) {
            return rows;
        }
        // state[0] is the depth at which this subquery's own scopes start, one past the outer
        // row's depth or 0 with no outer row. state[1] is set to 1 by column() when a name
        // resolves above that depth. For example, under an outer row of depth 0, state[0] is 1,
        // and a column found in a depth-0 scope marks the subquery.
        int[] state = { outer == null ? 0 : outer.depth + 1, 0 };
        running.add(state);
        try {
            // The marker is popped in finally, even when the run throws, so running stays a stack
            // that matches the current nesting.
            rows = run(query, outer);
        } finally {
            running.remove(running.size() - 1);
        }
        // Only a subquery that read no outer column is stored, since its rows cannot change from
        // one outer row to the next.
        if (state[1] == 0) {
            results.put(query, rows);
        }
        return rows;
    }

    // the value of a column in the scope or, for a correlated subquery, in the scopes around it
    Object column(ColumnRef ref, EvalScope scope) throws ProcedureException {
        // Searches the innermost scope first, so a name in the subquery's own row hides the same
        // name in an outer row.
        for (EvalScope s = scope; s != null; s = s.parent) {
            int i = s.columns.find(ref.getTableName(), ref.getName());
            if (i >= 0) {
                // Each running subquery whose start depth is greater than the scope where the name
                // was found is marked, not just the innermost. A column from depth 0 therefore
                // marks both a subquery starting at depth 1 and one nested in it at depth 2.
                for (int[] state : running) {
                    if (s.depth < state[0]) {
                        state[1] = 1;
                    }
                }
                return s.row[i];
            }
        }
        throw ErrorFactory.create("The column {0} was not found.", ref);
    }

    private Rows select(SelectNode s, EvalScope outer) throws Exception {
        // Without FROM, the single empty row of dummy() makes SELECT 1 give exactly one row.
        Rows from = s.getTable() == null ? dummy() : chain(s.getTable(), s, outer);
        List<Object[]> kept = from.data;
        if (s.getWhere() != null) {
            kept = new ArrayList<Object[]>();
            for (Object[] row : from.data) {
                // A row is kept only when the test is TRUE; FALSE and NULL both drop it.
                if (Boolean.TRUE.equals(evaluator.test(s.getWhere(), new EvalScope(outer, from, row, null)))) {
                    kept.add(row);
                }
            }
        }
        List<EvalScope> scopes = new ArrayList<EvalScope>();
        if (isGrouped(s)) {
            // LinkedHashMap keeps groups in the order their first row appeared, which is the
            // output order when there is no ORDER BY.
            Map<Object, List<Object[]>> groups = new LinkedHashMap<Object, List<Object[]>>();
            for (Object[] row : kept) {
                Object[] key = new Object[s.getGroupBy().size()];
                for (int i = 0; i < key.length; i++) {
                    key[i] = evaluator.evaluate(s.getGroupBy().get(i), new EvalScope(outer, from, row, null));
                }
                // keyOf turns the GROUP BY values into the map key, so rows whose values give
                // equal keys under caseSensitive share a group.
                Object groupKey = ExpressionEvaluator.keyOf(key, caseSensitive);
                groups.computeIfAbsent(groupKey, k -> new ArrayList<Object[]>()).add(row);
            }
            // With no GROUP BY, an aggregate over zero rows still gives one group, so SELECT
            // COUNT(*) on an empty table returns one row. With a GROUP BY, zero rows give zero
            // groups.
            if (groups.isEmpty() && s.getGroupBy().isEmpty()) {
                groups.put(Collections.emptyList(), new ArrayList<Object[]>());
            }
            for (List<Object[]> group : groups.values()) {
                // Plain columns of a grouped row read the group's first row; an empty group reads
                // an all-null row of the FROM width instead.
                Object[] first = group.isEmpty() ? new Object[from.width()] : group.get(0);
                EvalScope scope = new EvalScope(outer, from, first, group);
                if (s.getHaving() == null || Boolean.TRUE.equals(evaluator.test(s.getHaving(), scope))) {
                    scopes.add(scope);
                }
            }
        } else {
            for (Object[] row : kept) {
                scopes.add(new EvalScope(outer, from, row, null));
            }
        }
        List<SqlExpression> items = new ArrayList<SqlExpression>();
        List<Integer> sources = new ArrayList<Integer>();
        Rows result = new Rows();
        for (SqlExpression item : s.getSelectItems()) {
            // A SelectItem is a star. Bare * takes every column that is not hidden, while t.*
            // takes every column whose table is t, hidden USING copies included. Each column gets
            // a null item and a source index, so its value is copied from the row and not
            // evaluated.
            if (item instanceof SelectItem) {
                String table = item.getTable() == null ? null : item.getTable().getAlias();
                for (int i = 0; i < from.width(); i++) {
                    if (table == null ? !from.hidden.get(i) : table.equalsIgnoreCase(from.tables.get(i))) {
                        items.add(null);
                        sources.add(i);
                        result.add(null, from.names.get(i), from.types.get(i), false);
                    }
                }
            } else {
                items.add(item);
                sources.add(-1);
                // A computed column's type may be Types.OTHER here; it is settled by inferTypes
                // once the values exist.
                result.add(null, nameOf(item), typeOf(item, from), false);
            }
        }
        List<Object[]> keys = new ArrayList<Object[]>();
        for (EvalScope scope : scopes) {
            Object[] out = new Object[items.size()];
            for (int i = 0; i < out.length; i++) {
                // In a grouped query, scope.row is the group's first row, so a star or plain
                // column gives that row's value.
                out[i] = sources.get(i) >= 0 ? scope.row[sources.get(i)] : evaluator.evaluate(items.get(i), scope);
            }
            result.data.add(out);
            // The key is taken now, while the row's scope still exists. keys stays index-aligned
            // with result.data for distinct and sort.
            keys.add(sortKey(s.getOrderBy(), out, result, scope));
        }
        result.inferTypes();
        // DISTINCT runs before sorting and keeps the first copy of each row together with that
        // copy's key.
        if (s.isDistinct()) {
            distinct(result, keys);
        }
        sort(result, keys, s.getOrderBy());
        return limit(result, s, outer);
    }

    /**
     * Any aggregate in the select list or ORDER BY turns the query into one grouped pass. SELECT
     * MAX(x) FROM t ORDER BY 1, for instance, gives a single group even without GROUP BY.
     */
    private boolean isGrouped(SelectNode s) throws Exception {
        if (!s.getGroupBy().isEmpty() || s.getHaving() != null) {
            return true;
        }
        for (SqlExpression item : s.getSelectItems()) {
            if (evaluator.containsAggregate(item)) {
                return true;
            }
        }
        for (OrderByItem item : s.getOrderBy()) {
            if (evaluator.containsAggregate(item.getExpression())) {
                return true;
            }
        }
        return false;
    }

    private Rows union(SetOperationNode u, EvalScope outer) throws Exception {
        // Both sides run against the same outer row; result names and types come from the left
        // side only.
        Rows left = run(u.getLeft(), outer);
        Rows right = run(u.getRight(), outer);
        if (left.width() != right.width()) {
            throw ErrorFactory.create("The queries of the {0} give {1} and {2} columns.", u.getOperator().getSql(),
                    left.width(), right.width());
        }
        Rows result = new Rows();
        for (int i = 0; i < left.width(); i++) {
            result.add(null, left.names.get(i), left.types.get(i), false);
        }
        result.data.addAll(left.data);
        result.data.addAll(right.data);
        List<Object[]> keys = new ArrayList<Object[]>();
        for (Object[] row : result.data) {
            // The scope's columns are the result itself, so sortKey can match ORDER BY names
            // against union output columns.
            keys.add(sortKey(u.getOrderBy(), row, result, new EvalScope(outer, result, row, null)));
        }
        // Only UNION removes duplicates of the whole row; any other operator keeps the rows of
        // both sides end to end.
        if (u.getOperator() == SetOperator.UNION) {
            distinct(result, keys);
        }
        sort(result, keys, u.getOrderBy());
        return limit(result, u, outer);
    }

    // the ORDER BY values of an output row: a position, a column of the result, or an expression of the row
    private Object[] sortKey(List<OrderByItem> order, Object[] out, Rows result, EvalScope scope) throws Exception {
        Object[] key = new Object[order.size()];
        for (int i = 0; i < key.length; i++) {
            SqlExpression e = order.get(i).getExpression();
            int column = -1;
            // A plain numeric literal is a 1-based position, so ORDER BY 2 reads out[1]. A
            // position of 0, or one past the width, throws.
            if (e instanceof SqlLiteral && !((SqlLiteral) e).isParameter()
                    && e.getValue().getDataType() == DataType.NUMBER) {
                column = Values.asInt(FunctionEvaluator.valueOf((SqlLiteral) e), 0) - 1;
                if (column < 0 || column >= out.length) {
                    throw ErrorFactory.create("The ORDER BY position {0} is out of range.", column + 1);
                }
            } else if (e instanceof ColumnRef && e.getExpression() == null && scope.columns == result) {
                column = result.find(null, e.getName());
            }
            key[i] = column >= 0 ? out[column] : evaluator.evaluate(e, scope);
        }
        return key;
    }

    /**
     * Row positions are sorted instead of the rows themselves, because keys is indexed by the
     * original position. List.sort is stable, so rows with equal keys keep their earlier order.
     */
    private void sort(Rows result, List<Object[]> keys, final List<OrderByItem> order) {
        if (order.isEmpty()) {
            return;
        }
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < result.data.size(); i++) {
            positions.add(i);
        }
        positions.sort((a, b) -> {
            for (int i = 0; i < order.size(); i++) {
                Object x = keys.get(a)[i];
                Object y = keys.get(b)[i];
                // A null key sorts before any value and then is negated with the rest. Keys null,
                // 3, 1 give null, 1, 3 ascending and 3, 1, null descending.
                int c = x == null ? (y == null ? 0 : -1)
                        : y == null ? 1 : ExpressionEvaluator.compareValues(x, y, caseSensitive);
                if (c != 0) {
                    return order.get(i).isDescending() ? -c : c;
                }
            }
            return 0;
        });
        List<Object[]> sorted = new ArrayList<Object[]>();
        for (int p : positions) {
            sorted.add(result.data.get(p));
        }
        result.data.clear();
        result.data.addAll(sorted);
    }

    // drops the rows equal to an earlier one, and their sort keys
    private void distinct(Rows result, List<Object[]> keys) {
        // Rows are compared by keyOf of all their values, so equality follows caseSensitive just
        // as grouping does.
        Set<Object> seen = new HashSet<Object>();
        List<Object[]> rows = new ArrayList<Object[]>();
        List<Object[]> rowKeys = new ArrayList<Object[]>();
        for (int i = 0; i < result.data.size(); i++) {
            if (seen.add(ExpressionEvaluator.keyOf(result.data.get(i), caseSensitive))) {
                rows.add(result.data.get(i));
                rowKeys.add(keys.get(i));
            }
        }
        result.data.clear();
        result.data.addAll(rows);
        // keys is rewritten to match the surviving rows, so sort still finds each row's key at the
        // same index.
        keys.clear();
        keys.addAll(rowKeys);
    }

    private Rows limit(Rows result, QueryBlock q, EvalScope outer) throws Exception {
        // OFFSET and LIMIT are evaluated in the outer scope, not a row's scope; a negative offset
        // counts as 0.
        int offset = q.getOffset() == null ? 0 : Math.max(0, Values.asInt(evaluator.evaluate(q.getOffset(), outer), 0));
        int end = result.data.size();
        if (q.getLimit() != null) {
            Object limit = evaluator.evaluate(q.getLimit(), outer);
            // A null or negative LIMIT leaves the end at the row count. The sum is taken as a
            // long, so a LIMIT near Integer.MAX_VALUE cannot overflow.
            if (limit != null && Values.asInt(limit, -1) >= 0) {
                end = (int) Math.min(end, (long) offset + Values.asInt(limit, -1));
            }
        }
        // With 10 rows, OFFSET 3 LIMIT 4 gives end 7 and keeps rows 3 to 6. An offset at or past
        // the end leaves no rows.
        if (offset > 0 || end < result.data.size()) {
            List<Object[]> page = offset < end ? new ArrayList<Object[]>(result.data.subList(offset, end))
                    : new ArrayList<Object[]>();
            result.data.clear();
            result.data.addAll(page);
        }
        return result;
    }

    // the name of a result column
    private static String nameOf(SqlExpression item) {
        if (item.hasAlias()) {
            return item.getAlias();
        }
        // An unaliased computed column is named by the expression's text.
        return item instanceof ColumnRef ? item.getName() : item.toString();
    }

    // the type of a result column when known before the rows, else Types.OTHER (taken from the values)
    private int typeOf(SqlExpression item, Rows from) throws Exception {
        // A plain column takes its source column's type, or Types.OTHER when find cannot resolve
        // it.
        if (item instanceof ColumnRef && item.getExpression() == null) {
            int i = from.find(((ColumnRef) item).getTableName(), item.getName());
            return i >= 0 ? from.types.get(i) : Types.OTHER;
        }
        // A ColumnRef wrapping an expression, or a NamedFunction, takes the type of the wrapped
        // expression through recursion.
        if (item instanceof ColumnRef || item instanceof NamedFunction) {
            return typeOf(item.getExpression(), from);
        }
        if (item instanceof FunctionCall) {
            FunctionEvaluator f = evaluator.evaluator(item);
            // Only a TypedFunctionEvaluator reports its type up front, asked here with a null
            // argument; other functions wait for inferTypes.
            return f instanceof TypedFunctionEvaluator ? f.getResultType(null).typeCode : Types.OTHER;
        }
        return Types.OTHER;
    }

    // the rows of a FROM chain: its first table joined with each table after it
    private Rows chain(TableContext head, SelectNode block, EvalScope outer) throws Exception {
        // The join tree is built left-deep: each joined table sees the rows of all tables before
        // it, which ProviderScan uses for parent keys.
        Rows left = source(head, block, outer, null, null);
        for (JoinClause j = head.getJoin(); j != null; j = j.getTable().getJoin()) {
            Rows right = source(j.getTable(), block, outer, left, j);
            left = join(left, right, j, outer);
        }
        return left;
    }

    // the rows of one table of a FROM chain; join is the join that adds it, left the rows it joins
    private Rows source(TableContext t, SelectNode block, EvalScope outer, Rows left, JoinClause join)
            throws Exception {
        Rows rows = new Rows();
        // The checks run in this order: derived query, nested FROM chain, #TEMP table, #DUMMY,
        // then provider table.
        if (t.getQueryBlock() != null) {
            Rows q = run(t.getQueryBlock(), outer);
            ArgList<String> names = t.getColumns();
            // A column list on a derived table must name every column; the list's names replace
            // the query's names under the table's alias.
            if (names != null && names.size() != q.width()) {
                throw ErrorFactory.create("The table {0} has {1} columns but {2} names.", t.getAlias(), q.width(),
                        names.size());
            }
            for (int i = 0; i < q.width(); i++) {
                rows.add(t.getAlias(), names != null ? names.get(i) : q.names.get(i), q.types.get(i), false);
            }
            rows.data.addAll(q.data);
        } else if (t.getFrom() != null) {
            // A nested chain's rows come back as the chain built them, keeping their own table
            // names rather than this table's alias.
            return chain(t.getFrom(), block, outer);
        } else if (TableLookup.isTemp(t.getName())) {
            TableLookup.TempTable temp = connection.getTableLookup().get(t.getName());
            if (temp == null) {
                throw ErrorFactory.create("The table {0} does not exist.", t.getName());
            }
            for (ColumnInfo c : temp.getColumns()) {
                rows.add(t.getAlias(), c.getName(), c.getType(), false);
            }
            // The #TEMP table's row arrays are added as they are, so the rows share those arrays.
            rows.data.addAll(temp.getRows());
        } else if (TableLookup.DUMMY.equalsIgnoreCase(t.getName())) {
            return dummy();
        } else {
            return new ProviderScan(t, outer).read(block, left, join);
        }
        return rows;
    }

    // the #DUMMY table: one row without columns
    private static Rows dummy() {
        Rows rows = new Rows();
        rows.data.add(new Object[0]);
        return rows;
    }

    private Rows join(Rows left, Rows right, JoinClause j, EvalScope outer) throws Exception {
        JoinType type = j.getJoinType();
        List<String> using = j.getUsing();
        // NATURAL with neither ON nor USING joins on every visible left column name that also
        // finds a visible right column, each once. Left (id, name) and right (id, qty) give USING
        // (id). With no common names the list is empty, and every pair then matches.
        if (type == JoinType.NATURAL && j.getCondition() == null && using == null) {
            using = new ArrayList<String>();
            for (int i = 0; i < left.width(); i++) {
                String name = left.names.get(i);
                if (!left.hidden.get(i) && right.find(null, name) >= 0 && !using.contains(name)) {
                    using.add(name);
                }
            }
        }
        int keys = using == null ? 0 : using.size();
        int[] li = new int[keys];
        int[] ri = new int[keys];
        Rows out = new Rows();
        // Output layout is the merged key columns first, then every left column, then every right
        // column.
        for (int k = 0; k < keys; k++) {
            li[k] = left.find(null, using.get(k));
            ri[k] = right.find(null, using.get(k));
            if (li[k] < 0 || ri[k] < 0) {
                throw ErrorFactory.create("The column {0} is not in both tables of the join.", using.get(k));
            }
            // the joined column: the value of either table, as SELECT * and unqualified names see it
            out.add(null, left.names.get(li[k]), left.types.get(li[k]), false);
        }
        for (int i = 0; i < left.width(); i++) {
            // The left and right copies of a key column are hidden: an unqualified name reaches
            // the merged column, while t.id still reaches the copy.
            boolean hide = left.hidden.get(i) || contains(li, i);
            out.add(left.tables.get(i), left.names.get(i), left.types.get(i), hide);
        }
        for (int i = 0; i < right.width(); i++) {
            boolean hide = right.hidden.get(i) || contains(ri, i);
            out.add(right.tables.get(i), right.names.get(i), right.types.get(i), hide);
        }
        boolean keepLeft = type == JoinType.LEFT || type == JoinType.FULL;
        boolean keepRight = type == JoinType.RIGHT || type == JoinType.FULL;
        boolean[] matchedRight = new boolean[right.data.size()];
        for (Object[] l : left.data) {
            boolean matched = false;
            // Nested loops over every pair; the full combined row is built before the test so an
            // ON condition can see both sides.
            for (int r = 0; r < right.data.size(); r++) {
                Object[] row = combine(out, l, right.data.get(r), li, ri, left.width());
                boolean match;
                if (using != null) {
                    match = true;
                    for (int k = 0; k < keys && match; k++) {
                        Object a = l[li[k]];
                        Object b = right.data.get(r)[ri[k]];
                        // A key pair matches only when both values are non-null and compare equal,
                        // so NULL never joins to NULL.
                        match = a != null && b != null && ExpressionEvaluator.compareValues(a, b, caseSensitive) == 0;
                    }
                } else {
                    // A join without a condition or USING keeps every pair.
                    match = j.getCondition() == null
                            || Boolean.TRUE.equals(evaluator.test(j.getCondition(), new EvalScope(outer, out, row,
                                    null)));
                }
                if (match) {
                    out.data.add(row);
                    matched = true;
                    matchedRight[r] = true;
                }
            }
            // A left row with no match is kept with null right columns only for LEFT and FULL.
            if (!matched && keepLeft) {
                out.data.add(combine(out, l, null, li, ri, left.width()));
            }
        }
        // Right rows that matched no left row are appended after all left rows, only for RIGHT and
        // FULL.
        for (int r = 0; keepRight && r < right.data.size(); r++) {
            if (!matchedRight[r]) {
                out.data.add(combine(out, null, right.data.get(r), li, ri, left.width()));
            }
        }
        return out;
    }

    // a joined row: the joined USING columns, then the left row, then the right row (null rows give nulls)
    private static Object[] combine(Rows out, Object[] l, Object[] r, int[] li, int[] ri, int leftWidth) {
        Object[] row = new Object[out.width()];
        for (int k = 0; k < li.length; k++) {
            // The merged key takes the left value unless it is null, else the right value. An
            // unmatched right row of a RIGHT join thus still shows its key.
            row[k] = l != null && l[li[k]] != null ? l[li[k]] : r != null ? r[ri[k]] : null;
        }
        if (l != null) {
            // With one key and a left width of 2, the left values land at indexes 1 and 2 and the
            // right values start at 3.
            System.arraycopy(l, 0, row, li.length, leftWidth);
        }
        if (r != null) {
            System.arraycopy(r, 0, row, li.length + leftWidth, r.length);
        }
        return row;
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scan of a provider table: the WHERE tests ClauseCollector accepts are sent with it, the key values
     * of the outer table too when the table is fetched per key, and the rows come back through the provider.
     */
    private class ProviderScan {
        private final TableContext table;
        private final EvalScope outer;
        private final DataProvider provider;
        private final QueryOperation operation;

        ProviderScan(TableContext table, EvalScope outer) throws Exception {
            this.table = table;
            this.outer = outer;
            this.provider = connection.getProvider();
            // Without a provider, a table that is none of the other sources is reported as not
            // existing.
            if (provider == null) {
                throw ErrorFactory.create("The table {0} does not exist.", table.getName());
            }
            QueryOperation op = provider.getQueryOperation(connection, table);
            // A provider that gives no operation gets a default QueryOperation, so execute and
            // getRestriction are always reachable.
            this.operation = op != null ? op : new QueryOperation();
            operation.connection = connection;
        }

        Rows read(SelectNode block, Rows left, JoinClause join) throws Exception {
            if (describe) {
                // DESCRIBE reads no rows; the columns come from the connection's metadata.
                return read(Collections.<SelectNode>emptyList());
            }
            List<SqlExpression> criteria = criteria(block);
            ComparisonCondition keys = join == null ? null : parentKeys(left, join);
            if (keys != null) {
                // An empty key list means no left row had a usable key value, so no fetch is made;
                // the table gives its columns and no rows.
                if (((ArrayExpression) keys.getRight()).getItems().length == 0) {
                    return read(Collections.<SelectNode>emptyList());
                }
                criteria.add(keys);
            }
            SelectNode query = scan(criteria);
            OperationResult plan = operation.execute(new ScanRequest(new ScanPlan(query, table.getOptions())));
            // Unless the operation reports the plan Complete, the one combined scan is read as it
            // stands.
            if (plan == null || plan.getStatus() != ScanStatus.Complete) {
                return read(Collections.singletonList(query));
            }
            // one fetch per value of the first restricted key with several values
            for (int i = 0; i < criteria.size(); i++) {
                ColumnRef key = ExpressionEvaluator.keyTest(criteria.get(i));
                SqlExpression values = key == null ? null : ((ComparisonCondition) criteria.get(i)).getRight();
                // Only the first key test with more than one value on an Ultimate-restricted
                // column is split. For example, key IN (1, 2, 3) becomes three scans, key = 1, key
                // = 2 and key = 3, and their rows are appended in that order.
                if (values instanceof ArrayExpression && ((ArrayExpression) values).getItems().length > 1
                        && isRestricted(key.getName())) {
                    List<SelectNode> scans = new ArrayList<SelectNode>();
                    for (SqlExpression value : ((ArrayExpression) values).getItems()) {
                        List<SqlExpression> one = new ArrayList<SqlExpression>(criteria);
                        one.set(i, new ComparisonCondition(key, ComparisonOperator.EQUAL, null, value, null));
                        scans.add(scan(one));
                    }
                    return read(scans);
                }
            }
            return read(Collections.singletonList(query));
        }

        private boolean isRestricted(String column) throws ProcedureException {
            Object r = operation.getRestriction(outer, table, column);
            // Any other restriction level, or a restriction that is not a FetchRestriction, counts
            // as unrestricted.
            return r instanceof FetchRestriction
                    && ((FetchRestriction) r).getLevel() == FetchRestriction.Level.Ultimate;
        }

        // the rows of the scans, with the columns of the first (of the table, when there is no scan)
        private Rows read(List<SelectNode> scans) throws Exception {
            Rows rows = new Rows();
            if (scans.isEmpty()) {
                for (ColumnInfo c : connection.getColumns(table.getSchema(), table.getName(), table.getAlias())) {
                    rows.add(table.getAlias(), c.getName(), c.getType(), false);
                }
            }
            for (SelectNode scan : scans) {
                ResultCursor cursor = provider.execute(connection, new Query(scan));
                try {
                    ColumnInfo[] columns = cursor.getColumns();
                    // The first cursor fixes the columns. Later cursors are mapped by name, and a
                    // column the first cursor lacked is dropped.
                    if (rows.width() == 0) {
                        for (ColumnInfo c : columns) {
                            rows.add(table.getAlias(), c.getName(), c.getType(), false);
                        }
                    }
                    int[] at = new int[columns.length];
                    for (int i = 0; i < at.length; i++) {
                        at[i] = rows.find(table.getAlias(), columns[i].getName());
                    }
                    while (cursor.next()) {
                        Object[] row = new Object[rows.width()];
                        for (int i = 0; i < at.length; i++) {
                            if (at[i] >= 0) {
                                row[at[i]] = cursor.getObject(i);
                            }
                        }
                        rows.data.add(row);
                    }
                } finally {
                    // The cursor is closed in finally, even when reading a row throws.
                    cursor.close();
                }
            }
            return rows;
        }

        // the WHERE tests on the table alone that ClauseCollector lets the provider run
        private List<SqlExpression> criteria(SelectNode block) {
            List<SqlExpression> criteria = new ArrayList<SqlExpression>();
            // Unqualified names count as this table's only when the block has exactly one table
            // and that table has no nested FROM chain.
            boolean only = block != null && block.getTables().size() == 1 && block.getTable().getFrom() == null;
            for (SqlExpression test : ExpressionEvaluator.conjuncts(block == null ? null : block.getWhere())) {
                if (isCriterion(test, only)) {
                    ClauseCollector check = new ClauseCollector(new Query(scan(Collections.singletonList(test))));
                    // A test is kept only when ClauseCollector, given SELECT * FROM table WHERE
                    // test, reports no Where clause among its clauses.
                    if (!check.getClauses().containsKey(ClauseType.Where)) {
                        criteria.add(test);
                    }
                }
            }
            return criteria;
        }

        // an AND / OR of tests of the table's columns against literal values
        private boolean isCriterion(SqlExpression test, boolean only) {
            // Both sides of an AND or OR must qualify: t.a = 1 OR t.b IN (2, 3) does, while t.a =
            // u.b does not.
            if (test instanceof BinaryCondition) {
                return isCriterion(((BinaryCondition) test).getLeft(), only)
                        && isCriterion(((BinaryCondition) test).getRight(), only);
            }
            // A comparison with an ESCAPE clause is never sent to the provider.
            if (!(test instanceof ComparisonCondition) || ((ComparisonCondition) test).getEscape() != null) {
                return false;
            }
            ComparisonCondition c = (ComparisonCondition) test;
            SqlExpression right = c.getRight();
            boolean values = right instanceof SqlLiteral || (right instanceof ArrayExpression
                    && ExpressionEvaluator.allLiterals(((ArrayExpression) right).getItems()));
            return values && isColumn(c.getLeft())
                    && (isOfTable((ColumnRef) c.getLeft()) || (only && ((ColumnRef) c.getLeft()).getTableName() == null));
        }

        private boolean isOfTable(ColumnRef column) {
            // The alias is compared ignoring case; a column without a table name never matches.
            return column.getTableName() != null && column.getTableName().equalsIgnoreCase(table.getAlias());
        }

        /**
         * For a table fetched per key and joined ON key = column of the tables before it: "key IN (the values
         * of that column)"; null when the join is not such a join.
         */
        private ComparisonCondition parentKeys(Rows left, JoinClause join) throws Exception {
            // A RIGHT or FULL join needs the right rows that no left row matches, which a key
            // filter would drop.
            if (join.getJoinType() != JoinType.INNER && join.getJoinType() != JoinType.LEFT) {
                return null;
            }
            for (SqlExpression test : ExpressionEvaluator.conjuncts(join.getCondition())) {
                ComparisonCondition c = test instanceof ComparisonCondition ? (ComparisonCondition) test : null;
                if (c == null || c.getOperator() != ComparisonOperator.EQUAL || !isColumn(c.getLeft())
                        || !isColumn(c.getRight())) {
                    continue;
                }
                ColumnRef a = (ColumnRef) c.getLeft();
                ColumnRef b = (ColumnRef) c.getRight();
                // Either side of the equality may be this table's column; the other side must be
                // qualified and found among the left rows.
                ColumnRef key = isOfTable(a) ? a : isOfTable(b) ? b : null;
                ColumnRef other = key == a ? b : a;
                int at = key == null || other.getTableName() == null ? -1 : left.find(other.getTableName(), other.getName());
                if (at >= 0 && isRestricted(key.getName())) {
                    List<SqlExpression> values = new ArrayList<SqlExpression>();
                    Set<Object> seen = new HashSet<Object>();
                    // Distinct non-null values are collected in first-seen order: left values 1,
                    // 2, 2, null give key IN (1, 2).
                    for (Object[] row : left.data) {
                        if (row[at] != null && seen.add(ExpressionEvaluator.keyOf(row[at], caseSensitive))) {
                            values.add(new SqlLiteral(ExpressionEvaluator.toTypedValue(row[at])));
                        }
                    }
                    return new ComparisonCondition(key, ComparisonOperator.IN, null,
                            new ArrayExpression(values.toArray(new SqlExpression[0])), null);
                }
            }
            return null;
        }

        private boolean isColumn(SqlExpression e) {
            return e instanceof ColumnRef && e.getExpression() == null;
        }

        // SELECT * FROM table [WHERE the criteria]
        private SelectNode scan(List<SqlExpression> criteria) {
            SelectNode q = new SelectNode(null);
            ArgList<SqlExpression> items = new ArgList<SqlExpression>();
            items.add(new SelectItem(null));
            q.setSelectItems(items);
            // The table is copied with its catalog and schema, so the scan does not share the
            // statement's TableContext.
            q.setTable(ExpressionCopier.copyTable(table, table.getCatalog(), table.getSchema()));
            q.setWhere(ExpressionCopier.and(criteria));
            return q;
        }
    }

    /**
     * Rows and their columns: the table each column comes from (its alias; null for a computed column),
     * its name and java.sql.Types type. A hidden column (a column of a USING join) is left out of * and of
     * unqualified names.
     */
    public static final class Rows {
        final List<String> tables = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        final List<Integer> types = new ArrayList<Integer>();
        final List<Boolean> hidden = new ArrayList<Boolean>();
        final List<Object[]> data = new ArrayList<Object[]>();

        /**
         * Adds only the column's metadata; rows already in data are not widened.
         */
        void add(String table, String name, int type, boolean hide) {
            tables.add(table);
            names.add(name);
            types.add(type);
            hidden.add(hide);
        }

        int width() {
            return names.size();
        }

        // the index of a column by table (null for any) and name, -1 when there is none
        int find(String table, String name) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase(name)
                        && (table == null ? !hidden.get(i) : table.equalsIgnoreCase(tables.get(i)))) {
                    return i;
                }
            }
            return -1;
        }

        // the type of each column not known before the rows: that of its first value, else VARCHAR
        void inferTypes() {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i) != Types.OTHER) {
                    continue;
                }
                int type = Types.VARCHAR;
                for (Object[] row : data) {
                    if (row[i] != null) {
                        type = FunctionEvaluator.typeOf(row[i]);
                        break;
                    }
                }
                types.set(i, type);
            }
        }

        public ColumnInfo[] getColumns() {
            ColumnInfo[] columns = new ColumnInfo[names.size()];
            for (int i = 0; i < columns.length; i++) {
                // Each ColumnInfo is built with 0 as its third argument.
                columns[i] = new ColumnInfo(names.get(i), types.get(i), 0);
            }
            return columns;
        }

        /**
         * The live list is returned, so changes to it change these rows.
         */
        public List<Object[]> getData() {
            return data;
        }
    }
}
