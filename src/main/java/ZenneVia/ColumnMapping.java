package ZenneVia;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT / UPDATE / UPSERT from rows (of a query, e.g. on a #TEMP table, or of VALUES): for each column
 * written, its name (keys), the index of its value in the rows (indices) and the column of the target
 * table (columns, null when the table has no such column).
 */
public class ColumnMapping {
    public final String[] keys;
    public final int[] indices;
    public final ColumnInfo[] columns;

    /**
     * rows: the values; sourceItems: the items naming them (a query's select list, * for all the rows'
     * columns); targetItems: the columns written, in the same order (none: the sources' names); table:
     * the table written.
     */
    public ColumnMapping(ResultCursor rows, ArgList<SqlExpression> sourceItems, ArgList<SqlExpression> targetItems,
            TableContext table, DataConnection connection) throws ProcedureException {
        // A * item (a SelectItem) adds the names of all the rows' columns, in the rows' order; any
        // other item adds its alias, else its name.
        List<String> sources = new ArrayList<String>();
        for (SqlExpression item : sourceItems) {
            if (item instanceof SelectItem) {
                for (ColumnInfo c : rows.getColumns()) {
                    sources.add(c.getName());
                }
            } else {
                sources.add(item.hasAlias() ? item.getAlias() : item.getName());
            }
        }
        // With target items the count is theirs, even when there are fewer sources; without target
        // items, the source names are the columns written.
        int count = targetItems == null || targetItems.isEmpty() ? sources.size() : targetItems.size();
        ColumnInfo[] tableColumns;
        try {
            tableColumns = connection.getColumns(table.getSchema(), table.getName(), table.getAlias());
        } catch (Exception e) {
            throw SqlExceptions.wrap(e);
        }
        keys = new String[count];
        indices = new int[count];
        columns = new ColumnInfo[count];
        for (int i = 0; i < count; i++) {
            // A target past the last source has no source name.
            String source = i < sources.size() ? sources.get(i) : null;
            keys[i] = targetItems == null || targetItems.isEmpty() ? source : targetItems.get(i).getName();
            int index = source == null ? -1 : rows.indexOf(source);
            // When there is no source name, or the rows lack it, the value is taken by position i.
            indices[i] = index >= 0 ? index : i;
            // There is no break, so when several table columns match regardless of case the last
            // one is kept; no match leaves null.
            for (ColumnInfo c : tableColumns) {
                if (c.getName().equalsIgnoreCase(keys[i])) {
                    columns[i] = c;
                }
            }
        }
    }
}
