package ZenneVia;

/**
 * INSERT / UPDATE from the rows of a query (e.g. of a #TEMP table): for each column written, its name
 * (keys), the index of the value in the rows (indices) and the column of the target table (columns,
 * null when the table has no such column).
 */
public class ColumnMapping {
    public final String[] keys;
    public final int[] indices;
    public final ColumnInfo[] columns;

    /**
     * rows: the values; sourceItems: the items naming them (the query's select list); targetItems: the
     * columns written, in the same order (none: the source items' names); table: the table written.
     */
    public ColumnMapping(ResultCursor rows, ArgList<SqlExpression> sourceItems, ArgList<SqlExpression> targetItems,
            TableContext table, Connection2 connection) throws Exception {
        ArgList<SqlExpression> targets = targetItems == null || targetItems.isEmpty() ? sourceItems : targetItems;
        ColumnInfo[] tableColumns = connection.getColumns(table.getSchema(), table.getName(), table.getAlias());
        keys = new String[targets.size()];
        indices = new int[targets.size()];
        columns = new ColumnInfo[targets.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = targets.get(i).getName();
            SqlExpression source = i < sourceItems.size() ? sourceItems.get(i) : null;
            String name = source == null ? keys[i] : source.hasAlias() ? source.getAlias() : source.getName();
            int index = name == null ? -1 : rows.indexOf(name);
            indices[i] = index >= 0 ? index : i;
            for (ColumnInfo c : tableColumns) {
                if (c.getName().equalsIgnoreCase(keys[i])) {
                    columns[i] = c;
                }
            }
        }
    }
}
