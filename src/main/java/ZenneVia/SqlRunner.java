package ZenneVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a query on a connection for a command (e.g. the ids of the parents a child table is read
 * under): its rows as bags of column name -> value text.
 */
public class SqlRunner {

    /**
     * Returns an empty array, never null, when the query yields no rows.
     */
    public static ParameterSource[] select(String sql, DataConnection connection) throws ProcedureException {
        List<ParameterSource> rows = new ArrayList<ParameterSource>();
        ResultCursor cursor = null;
        try {
            // The cursor stays null when prepare or execute throws, so finally only closes a
            // cursor that was opened.
            cursor = new QueryPlanner().prepare(connection, 0, sql).execute(null);
            ColumnInfo[] columns = cursor.getColumns();
            while (cursor.next()) {
                ParameterSource row = new CaseInsensitiveMultiMap();
                for (int i = 0; i < columns.length; i++) {
                    row.set(columns[i].getName(), cursor.getValue(i));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            // Every failure, including one while reading rows, comes out wrapped, and rows read so
            // far are dropped.
            throw SqlExceptions.wrap(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows.toArray(new ParameterSource[0]);
    }
}
