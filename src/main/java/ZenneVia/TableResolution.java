package ZenneVia;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The columns of the tables of a statement: a named table's as the QueryContext gives them (read once),
 * a derived table's from its select list, a parenthesized join's from its tables. Without a context only
 * derived tables have known columns.
 */
public class TableResolution {
    private final QueryContext context;
    private final Map<String, ColumnInfo[]> columns = new TreeMap<String, ColumnInfo[]>(String.CASE_INSENSITIVE_ORDER);

    // with a statement, reads the columns of every named table it reads or changes (throws for a missing one)
    public TableResolution(QueryContext context, QueryNode statement) throws Exception {
        this.context = context;
        if (statement == null || context == null) {
            return;
        }
        if (!(statement instanceof QueryBlock) && statement.getTable() != null) {
            getColumns(statement.getTable());
        }
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode node) throws Exception {
                if (node instanceof SelectNode) {
                    for (TableContext t : leaves(((SelectNode) node).getTables())) {
                        getColumns(t);
                    }
                }
                return super.visitNode(node);
            }
        }.visitNode(statement);
    }

    // the tables of a FROM chain with the tables of its parenthesized joins in their place
    public static ArgList<TableContext> leaves(List<TableContext> tables) {
        ArgList<TableContext> all = new ArgList<TableContext>();
        for (TableContext t : tables) {
            if (t.getFrom() == null) {
                all.add(t);
            }
            for (TableContext f = t.getFrom(); f != null; f = f.getJoin() == null ? null : f.getJoin().getTable()) {
                all.addAll(leaves(Collections.singletonList(f)));
            }
        }
        return all;
    }

    // the columns of a named table; null for a derived table or a parenthesized join, or without a context
    public ColumnInfo[] getColumns(TableContext t) throws Exception {
        if (context == null || t.isSubquery() || t.getFrom() != null) {
            return null;
        }
        String key = t.getSchema() + "." + t.getName();
        ColumnInfo[] found = columns.get(key);
        if (found == null) {
            found = context.getColumns(t.getSchema(), t.getName(), t.getAlias());
            columns.put(key, found);
        }
        return found;
    }

    // the names of the columns of a table, in order; null when they are not known
    public ArgList<String> getColumnNames(TableContext t) throws Exception {
        ArgList<String> names = new ArgList<String>();
        if (t.getColumns() != null) {
            names.addAll(t.getColumns());
        } else if (t.isSubquery()) {
            for (SqlExpression item : t.getQueryBlock().getSelectItems()) {
                if (item instanceof ColumnRef && item.getExpression() == null && !item.hasAlias()) {
                    names.add(item.getName());
                } else if (item.hasAlias() && !(item instanceof SelectItem)) {
                    names.add(item.getAlias());
                } else {
                    return null;
                }
            }
        } else if (t.getFrom() != null) {
            for (TableContext f : leaves(Collections.singletonList(t))) {
                ArgList<String> some = getColumnNames(f);
                if (some == null) {
                    return null;
                }
                names.addAll(some);
            }
        } else {
            ColumnInfo[] all = getColumns(t);
            if (all == null) {
                return null;
            }
            for (ColumnInfo c : all) {
                names.add(c.getName());
            }
        }
        return names;
    }

    // the column of a named table, null when it has none of that name or its columns are not known
    public ColumnInfo getColumn(TableContext t, String name) throws Exception {
        ColumnInfo[] all = getColumns(t);
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].getName().equalsIgnoreCase(name)) {
                return all[i];
            }
        }
        return null;
    }

    /**
     * The table of a FROM chain a column belongs to: the one its qualifier names, else the only one with a
     * column of its name. Null when there is none, or several.
     */
    public TableContext findTable(List<TableContext> tables, ColumnRef column) throws Exception {
        TableContext found = null;
        for (TableContext t : leaves(tables)) {
            boolean match;
            if (column.getTable() != null) {
                match = refersTo(column, t);
            } else {
                ArgList<String> names = getColumnNames(t);
                match = names != null && containsIgnoreCase(names, column.getName());
            }
            if (match) {
                if (found != null) {
                    return null;
                }
                found = t;
            }
        }
        return found;
    }

    // true when the qualifier of the column names the table
    public static boolean refersTo(ColumnRef column, TableContext t) {
        TableContext q = column.getTable();
        if (q == null || t.getAlias() == null) {
            return false;
        }
        if (q.getSchema() != null) {
            return q.getName().equalsIgnoreCase(t.getName()) && q.getSchema().equalsIgnoreCase(t.getSchema());
        }
        return q.getName().equalsIgnoreCase(t.getAlias());
    }

    static boolean containsIgnoreCase(List<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
