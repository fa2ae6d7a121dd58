package ZenneVia;

/**
 * The rows of a result, read forward: next() moves to the next row, the getters read the columns of the
 * current row by index (from 0). A statement that changes rows gives its count through getUpdateCount.
 */
public interface ResultCursor {

    // moves to the next row; false after the last
    boolean next() throws Exception;

    // true when there is a row; moves to the first row when none has been read yet
    boolean hasRows() throws Exception;

    // the value of the column in the current row as text, null for null
    String getValue(int column) throws ProcedureException;

    // the value of the column in the current row as its Java object, null for null
    Object getObject(int column) throws ProcedureException;

    // true when the column of the current row is not null
    boolean hasValue(int column) throws ProcedureException;

    // the index of the column with the name (in any case), -1 when there is none
    int indexOf(String name);

    ColumnInfo[] getColumns();

    // the number of rows the statement changed, -1 for a query
    int getUpdateCount();

    void close();
}
