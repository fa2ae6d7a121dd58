package ZenneVia;

/**
 * A ResultCursor over rows read by index (in memory) or one at a time (a stream); subclasses give the
 * columns and the cells.
 */
public abstract class AbstractCursor implements ResultCursor {
    private int row = -1;
    private boolean started;
    private boolean onRow;
    private int updateCount = -1;

    public abstract int getColumnCount();

    public abstract int getRowCount();

    public abstract ColumnInfo getColumn(int column);

    // the text of a cell; row -1 is the current row of the stream
    public abstract String getCellValue(int row, int column) throws ProcedureException;

    // the value of a column of the current row of the stream
    public abstract Object getRawValue(int column) throws Exception;

    public abstract boolean isStreamBased();

    // moves the stream to its next row
    public abstract boolean hasNextRow() throws Exception;

    @Override
    public boolean next() throws Exception {
        started = true;
        if (isStreamBased()) {
            onRow = hasNextRow();
        } else {
            row = Math.min(row + 1, getRowCount());
            onRow = row < getRowCount();
        }
        return onRow;
    }

    @Override
    public boolean hasRows() throws Exception {
        return started ? onRow : next();
    }

    @Override
    public String getValue(int column) throws ProcedureException {
        checkRow();
        return getCellValue(isStreamBased() ? -1 : row, column);
    }

    @Override
    public Object getObject(int column) throws ProcedureException {
        checkRow();
        if (!isStreamBased()) {
            return getCellValue(row, column);
        }
        if (column < 0 || column >= getColumnCount()) {
            throw new ProcedureException(3, MessageFormatter.format("The index '{0}' is out of range.", column));
        }
        try {
            return getRawValue(column);
        } catch (Exception e) {
            throw new ProcedureException(3, ApiException.messageOf(e));
        }
    }

    @Override
    public boolean hasValue(int column) throws ProcedureException {
        return getObject(column) != null;
    }

    @Override
    public int indexOf(String name) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumn(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ColumnInfo[] getColumns() {
        ColumnInfo[] columns = new ColumnInfo[getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = getColumn(i);
        }
        return columns;
    }

    @Override
    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    private void checkRow() throws ProcedureException {
        if (!onRow) {
            throw new ProcedureException(3, "The cursor is not on a row.");
        }
    }
}
