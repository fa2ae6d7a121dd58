package ZenneVia;

/**
 * Rows read one at a time (a RowSetCursor in stream mode reads them through it): hasNext moves to the next
 * row and tells whether there is one, the getters read the current row by column index (from 0).
 */
public interface ResultStream {

    boolean hasNext() throws Exception;

    Object getObject(int column) throws Exception;

    // the value converted to the java.sql.Types type: VARCHAR gives its text, other types the value itself
    Object getValueAs(int column, int sqlType) throws Exception;

    void close() throws Exception;
}
