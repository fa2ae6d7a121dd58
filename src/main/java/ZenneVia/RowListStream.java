/*
 * Hands out rows held in memory one at a time. hasNext moves a shared position that getObject and
 * getValueAs read, so hasNext must have returned true before either getter is called.
 */
package ZenneVia;

import java.util.List;

/**
 * A ResultStream over rows held in memory, each an array of values by column index.
 */
public class RowListStream implements ResultStream {
    private final List<Object[]> rows;
    private int position = -1;

    public RowListStream(List<Object[]> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        // The position is capped at the row count, so calls past the end keep returning false.
        // With 2 rows the position goes 0, 1, 2, 2.
        position = Math.min(position + 1, rows.size());
        return position < rows.size();
    }

    @Override
    public Object getObject(int column) {
        return rows.get(position)[column];
    }

    @Override
    public Object getValueAs(int column, int sqlType) {
        Object value = getObject(column);
        return sqlType == java.sql.Types.VARCHAR ? Values.toText(value, null) : value;
    }

    @Override
    public void close() {
    }
}
