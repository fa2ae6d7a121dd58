package ZenneVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows an UPSERT writes, read forward: the rows of its query (e.g. of a #TEMP table) or the one row
 * of its VALUES. A column's value can also be read by its name.
 */
public class RowAccessor implements ResultCursor {
    private final ResultCursor rows;

    public RowAccessor(ResultCursor rows) {
        this.rows = rows;
    }

    // the row of the VALUES, its columns named as the table's (a column the table lacks is an error)
    public RowAccessor(InsertStatement insert, ColumnSet table) throws ProcedureException {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        List<Object[]> row = new ArrayList<Object[]>();
        row.add(new Object[insert.getItems().size()]);
        for (SqlExpression item : insert.getItems()) {
            ColumnInfo column = table.getColumn(item.getName());
            SqlExpression value = item.getExpression();
            row.get(0)[columns.size()] = value instanceof SqlLiteral ? value.getValue().asString(null) : null;
            columns.add(new ColumnInfo(column.getName(), java.sql.Types.VARCHAR, 0));
        }
        rows = new RowSetCursor((String) null, columns.toArray(new ColumnInfo[0]), new RowListStream(row));
    }

    // the value of the named column in the current row, null when the rows have no such column
    public String getValue(String column) throws ProcedureException {
        int i = rows.indexOf(column);
        return i < 0 ? null : rows.getValue(i);
    }

    public int getColumnCount() {
        return rows.getColumns().length;
    }

    @Override
    public boolean next() throws ProcedureException {
        try {
            return rows.next();
        } catch (Exception e) {
            throw SqlExceptions.wrap(e);
        }
    }

    @Override
    public boolean hasRows() throws Exception {
        return rows.hasRows();
    }

    @Override
    public String getValue(int column) throws ProcedureException {
        return rows.getValue(column);
    }

    @Override
    public Object getObject(int column) throws ProcedureException {
        return rows.getObject(column);
    }

    @Override
    public boolean hasValue(int column) throws ProcedureException {
        return rows.hasValue(column);
    }

    @Override
    public int indexOf(String name) {
        return rows.indexOf(name);
    }

    @Override
    public ColumnInfo[] getColumns() {
        return rows.getColumns();
    }

    @Override
    public int getUpdateCount() {
        return rows.getUpdateCount();
    }

    @Override
    public void close() {
        rows.close();
    }
}
