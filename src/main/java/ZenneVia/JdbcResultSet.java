/*
 * Adapts an engine cursor to the JDBC ResultSet interface, reading forward only and never writing.
 * Each column getter goes through checkColumn and then value(), which reads the cursor with a
 * zero-based index and records whether the value was null. The typed getters convert that raw
 * value through number() for numerics or millis() for date-times. next() counts the rows it
 * delivers so it can stop at the row limit, and the onRow flag it sets gates every getter. close()
 * releases the cursor and tells the owning statement, and every later call except isClosed,
 * wasNull and the plain getters of fixed settings fails.
 */
package ZenneVia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import static ZenneVia.JdbcStatement.unsupported;

/**
 * A forward-only, read-only JDBC result set over an engine cursor (columns from 1 here, from 0 in the
 * cursor). Gives at most its row limit of rows (0 for all).
 */
public class JdbcResultSet implements ResultSet {
    /**
     * Owning statement, told by close(); returned as is by getStatement.
     */
    private final JdbcStatement statement;
    /**
     * Source of rows and values, addressed by zero-based column index.
     */
    private final ResultCursor cursor;
    /**
     * Column descriptions read once at construction; they fix the valid index range in
     * checkColumn, supply the type that getObject uses to pick a date-time class, and back
     * getMetaData.
     */
    private final ColumnInfo[] columns;
    /**
     * Most rows next() hands out; any value of 0 or below turns the cap off, because next() checks
     * limit > 0.
     */
    private final int limit;
    /**
     * Count of rows next() has delivered so far; it is not reset when the cursor runs out, so
     * getRow hides it behind onRow.
     */
    private int row;
    /**
     * True only while the last next() call landed on a row; checkColumn refuses every column read
     * when it is false, including before the first next().
     */
    private boolean onRow;
    /**
     * Null flag of the last column read; set by value() and getString only after the cursor
     * answers, so a getter that throws earlier leaves the previous flag in place.
     */
    private boolean wasNull;
    /**
     * Set once by close() and never cleared; checkOpen reads it.
     */
    private boolean closed;
    /**
     * Kept only to be handed back by getFetchSize; next() does not consult it.
     */
    private int fetchSize;

    // statement: null for the result sets of DatabaseMetaData
    JdbcResultSet(JdbcStatement statement, ResultCursor cursor, int limit) {
        this.statement = statement;
        this.cursor = cursor;
        // The column array is taken here so later range checks and metadata do not go back to the
        // cursor.
        this.columns = cursor.getColumns();
        this.limit = limit;
    }

    /**
     * Guard run first by every method that reads state or the cursor, so a closed result set fails
     * the same way everywhere.
     */
    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The result set is closed.");
        }
    }

    /**
     * Checks run in a fixed order: closed, then index range, then position. With 3 columns, index
     * 0 or 4 fails on range even before the first next(), while index 2 fails only for lack of a
     * current row.
     */
    private void checkColumn(int column) throws SQLException {
        checkOpen();
        if (column < 1 || column > columns.length) {
            throw new SQLException("The column index " + column + " is out of range (1 to " + columns.length + ").");
        }
        if (!onRow) {
            throw new SQLException("The result set is not on a row.");
        }
    }

    // the value of a column of the current row as the cursor holds it
    private Object value(int column) throws SQLException {
        checkColumn(column);
        Object value;
        try {
            // JDBC numbers columns from 1 and the cursor from 0, so column 1 reads cursor slot 0.
            value = cursor.getObject(column - 1);
        } catch (Exception e) {
            // Any failure from the cursor, checked or not, reaches the caller as an SQLException.
            throw JdbcConnectionBase.toSqlException(e);
        }
        // The flag is recorded here so wasNull() after any getter built on value() reflects this
        // read, including getters that turn null into 0 or false.
        wasNull = value == null;
        return value;
    }

    // a numeric value: numbers as they are, booleans as 1 or 0, text parsed; null for null
    private Number number(int column) throws SQLException {
        Object value = value(column);
        if (value == null || value instanceof Number) {
            // The cast leaves null as null; callers map it to 0 or null themselves.
            return (Number) value;
        }
        if (value instanceof Boolean) {
            // Autoboxing makes true an Integer 1 and false an Integer 0.
            return (Boolean) value ? 1 : 0;
        }
        // Other values are turned to text and trimmed first, so " 42 " parses to 42, and forms
        // BigDecimal accepts such as "1E3" also pass.
        String text = Values.toText(value, "").trim();
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            // Text BigDecimal cannot parse, such as "abc", fails here rather than giving 0.
            throw new SQLException("The value '" + text + "' of column " + column + " is not a number.");
        }
    }

    // a date-time value in milliseconds of its wall-clock time read in the local zone, null for null
    private Long millis(int column) throws SQLException {
        Object value = value(column);
        try {
            // Values that cannot serve as a date come back as null only when the conversion yields
            // null; a null column value goes this way too.
            DateParser date = Values.toDateParser(value, null);
            // The date is written out as text and parsed back by Timestamp.valueOf, which reads it
            // in the JVM's default zone, so the millis keep the wall-clock fields, not any zone
            // the value carried.
            return date == null ? null : Timestamp.valueOf(date.format("yyyy-MM-dd HH:mm:ss.SSS")).getTime();
        } catch (Exception e) {
            throw new SQLException("The value '" + value + "' of column " + column + " is not a date.");
        }
    }

    @Override
    public boolean next() throws SQLException {
        // Rejects a closed result set before the limit check, so no cursor call happens after
        // close.
        checkOpen();
        // With limit 2, two successful calls raise row to 2 and the third returns false here
        // without reading the cursor, so any further cursor rows are never fetched.
        if (limit > 0 && row >= limit) {
            // Clearing onRow makes getters fail after the limit is hit, the same as after the
            // cursor is exhausted.
            onRow = false;
            return false;
        }
        try {
            // A cursor failure leaves onRow as it was before this call, since the assignment never
            // completes.
            onRow = cursor.next();
        } catch (Exception e) {
            throw JdbcConnectionBase.toSqlException(e);
        }
        if (onRow) {
            // Counted only on success, so row equals the number of rows delivered and feeds both
            // the limit check and getRow.
            row++;
        }
        return onRow;
    }

    @Override
    public void close() throws SQLException {
        // A second close() does nothing, so the cursor is closed and the statement told at most
        // once.
        if (!closed) {
            // The flag is set before the cursor is closed, so the result set counts as closed even
            // if cursor.close() fails.
            closed = true;
            cursor.close();
            if (statement != null) {
                // Lets the owning statement drop its reference to this result set.
                statement.resultClosed(this);
            }
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean wasNull() {
        // Meaningful only after a getter has read a column on the current row; before any read it
        // is false.
        return wasNull;
    }

    @Override
    public int findColumn(String label) throws SQLException {
        // Only checks for close; a label lookup works even before next(), and the row check comes
        // when the index is used.
        checkOpen();
        // The cursor resolves labels and answers with a zero-based index, or a negative one when
        // no column matches.
        int index = cursor.indexOf(label);
        if (index < 0) {
            throw new SQLException("The column " + label + " does not exist.");
        }
        // Converts back to JDBC numbering: cursor index 2 becomes column 3.
        return index + 1;
    }

    @Override
    public String getString(int column) throws SQLException {
        // Reads the cursor's text form of the value directly instead of going through value(), so
        // it repeats the index conversion and null tracking here.
        checkColumn(column);
        try {
            String text = cursor.getValue(column - 1);
            // Tracked separately because value() is not used on this path.
            wasNull = text == null;
            return text;
        } catch (Exception e) {
            throw JdbcConnectionBase.toSqlException(e);
        }
    }

    @Override
    public byte[] getBytes(int column) throws SQLException {
        Object value = value(column);
        // Only byte arrays pass; text or numbers are not converted and raise an error.
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        throw new SQLException("The value of column " + column + " is not binary.");
    }

    @Override
    public boolean getBoolean(int column) throws SQLException {
        Object value = value(column);
        // Booleans come back directly; null is not a Boolean and falls through to the text path.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, so 0.5 and -1 give true and only zero gives false.
            return ((Number) value).doubleValue() != 0;
        }
        // Everything else goes to text and through StringUtils.toBoolean with false as its
        // default.
        return StringUtils.toBoolean(Values.toText(value, null), false);
    }

    @Override
    public byte getByte(int column) throws SQLException {
        // Null becomes 0 as JDBC asks; callers tell a real 0 from null by wasNull(). Narrowing
        // keeps low bits, so 300 gives 44.
        Number n = number(column);
        return n == null ? 0 : n.byteValue();
    }

    @Override
    public short getShort(int column) throws SQLException {
        // Null becomes 0; values outside the short range wrap instead of failing.
        Number n = number(column);
        return n == null ? 0 : n.shortValue();
    }

    @Override
    public int getInt(int column) throws SQLException {
        // Fractions are dropped toward zero: parsed text "2.9" gives 2, and true gives 1.
        Number n = number(column);
        return n == null ? 0 : n.intValue();
    }

    @Override
    public long getLong(int column) throws SQLException {
        // Null becomes 0; a BigDecimal too large for a long keeps only its low-order bits.
        Number n = number(column);
        return n == null ? 0 : n.longValue();
    }

    @Override
    public float getFloat(int column) throws SQLException {
        // Null becomes 0; the conversion may lose precision for large or long-fraction values.
        Number n = number(column);
        return n == null ? 0 : n.floatValue();
    }

    @Override
    public double getDouble(int column) throws SQLException {
        // Null becomes 0 as for the other numeric getters.
        Number n = number(column);
        return n == null ? 0 : n.doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(int column) throws SQLException {
        Number n = number(column);
        // Null stays null here, unlike the primitive getters, and BigDecimal values are returned
        // without copy or rescale.
        if (n == null || n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        // Doubles and floats go through BigDecimal.valueOf, which uses the shortest decimal text,
        // so 0.1 gives 0.1; a float is widened first, so 0.1f gives 0.10000000149011612. Integers,
        // longs and other Number types use their own toString.
        return n instanceof Double || n instanceof Float ? BigDecimal.valueOf(n.doubleValue())
                : new BigDecimal(n.toString());
    }

    @Override
    public Date getDate(int column) throws SQLException {
        // java.sql.Date built from full millis keeps the time-of-day part inside its value; only
        // its printed form shows the date alone.
        Long ms = millis(column);
        return ms == null ? null : new Date(ms);
    }

    @Override
    public Time getTime(int column) throws SQLException {
        // java.sql.Time keeps the date part inside its millis; only the time is shown when
        // printed.
        Long ms = millis(column);
        return ms == null ? null : new Time(ms);
    }

    @Override
    public Timestamp getTimestamp(int column) throws SQLException {
        // Full millisecond precision survives; finer fractions are lost because millis() works in
        // milliseconds.
        Long ms = millis(column);
        return ms == null ? null : new Timestamp(ms);
    }

    // the column's Java value; date-times as java.sql.Date, Time or Timestamp after the column's type
    @Override
    public Object getObject(int column) throws SQLException {
        Object value = value(column);
        // Only date-like values are converted; a text column holding date text is returned as
        // text.
        if (value instanceof DateParser || value instanceof java.util.Date) {
            // The column's declared type picks the class, not the value itself.
            switch (columns[column - 1].getType()) {
                case Types.DATE:
                    // Delegates to getDate, which reads the cursor a second time through millis().
                    return getDate(column);
                case Types.TIME:
                    return getTime(column);
                // Every type other than DATE and TIME, including TIMESTAMP, gives a Timestamp.
                default:
                    return getTimestamp(column);
            }
        }
        // Character arrays come back as String; all other values are returned as the cursor gave
        // them.
        return value instanceof char[] ? new String((char[]) value) : value;
    }

    @Override
    public String getString(String label) throws SQLException {
        // A missing label fails in findColumn before any row check; a present one then goes
        // through the full index path.
        return getString(findColumn(label));
    }

    @Override
    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    @Override
    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    @Override
    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    @Override
    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    @Override
    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    @Override
    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    @Override
    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    @Override
    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // Builds a new metadata object on each call, all over the same column array.
        return new JdbcResultSetMetaData(columns);
    }

    @Override
    public Statement getStatement() {
        // Null for result sets made without a statement.
        return statement;
    }

    // the number of the current row, from 1; 0 when not on a row
    @Override
    public int getRow() {
        // After the last row or the limit, row keeps its count but onRow is false, so this reports
        // 0.
        return onRow ? row : 0;
    }

    @Override
    public int getType() {
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() {
        return CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() {
        // A fixed answer, not read from any connection or statement setting.
        return CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getFetchDirection() {
        // Matches getType: only forward reading exists.
        return FETCH_FORWARD;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // FETCH_FORWARD is accepted and changes nothing, since it is already the only direction.
        if (direction != FETCH_FORWARD) {
            throw JdbcStatement.unsupported("setFetchDirection");
        }
    }

    @Override
    public void setFetchSize(int rows) {
        // Any value is accepted, negative included, and is not checked against the limit.
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() {
        return fetchSize;
    }

    @Override
    public SQLWarning getWarnings() {
        // No warnings are ever gathered, so this answers null on every call, even after close.
        return null;
    }

    /**
     * Nothing to clear, since getWarnings has no state.
     */
    @Override
    public void clearWarnings() {
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Works only for interfaces or classes this object already implements; it wraps no other
        // object.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("The result set does not wrap a " + iface.getName() + ".");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        // Same test as unwrap, so unwrap succeeds exactly when this returns true.
        return iface.isInstance(this);
    }

    // not supported: scrolling, updates, streams, LOBs and other value kinds, calendars
    @Override public boolean absolute(int n) throws SQLException { throw unsupported("absolute"); }
    /**
     * Every cursor move other than next() is refused, matching TYPE_FORWARD_ONLY.
     */
    @Override public void afterLast() throws SQLException { throw unsupported("afterLast"); }
    @Override public void beforeFirst() throws SQLException { throw unsupported("beforeFirst"); }
    @Override public void cancelRowUpdates() throws SQLException { throw unsupported("cancelRowUpdates"); }
    @Override public void deleteRow() throws SQLException { throw unsupported("deleteRow"); }
    @Override public boolean first() throws SQLException { throw unsupported("first"); }
    @Override public Array getArray(String label) throws SQLException { throw unsupported("getArray"); }
    @Override public Array getArray(int column) throws SQLException { throw unsupported("getArray"); }
    @Override public InputStream getAsciiStream(String label)
            throws SQLException { throw unsupported("getAsciiStream"); }
    @Override public InputStream getAsciiStream(int column) throws SQLException { throw unsupported("getAsciiStream"); }
    /**
     * The scale-taking variants are refused even though the plain getBigDecimal works.
     */
    @Override public BigDecimal getBigDecimal(String label, int n)
            throws SQLException { throw unsupported("getBigDecimal"); }
    @Override public BigDecimal getBigDecimal(int column, int n)
            throws SQLException { throw unsupported("getBigDecimal"); }
    @Override public InputStream getBinaryStream(String label)
            throws SQLException { throw unsupported("getBinaryStream"); }
    @Override public InputStream getBinaryStream(int column)
            throws SQLException { throw unsupported("getBinaryStream"); }
    @Override public Blob getBlob(String label) throws SQLException { throw unsupported("getBlob"); }
    @Override public Blob getBlob(int column) throws SQLException { throw unsupported("getBlob"); }
    /**
     * Label variants that are supported delegate through findColumn to the index getter, as those
     * above do.
     */
    @Override public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
    @Override public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
    @Override public Reader getCharacterStream(String label)
            throws SQLException { throw unsupported("getCharacterStream"); }
    @Override public Reader getCharacterStream(int column)
            throws SQLException { throw unsupported("getCharacterStream"); }
    @Override public Clob getClob(String label) throws SQLException { throw unsupported("getClob"); }
    @Override public Clob getClob(int column) throws SQLException { throw unsupported("getClob"); }
    @Override public String getCursorName() throws SQLException { throw unsupported("getCursorName"); }
    /**
     * Calendar variants are refused; the plain getters always read in the JVM's default zone.
     */
    @Override public Date getDate(String label, Calendar calendar) throws SQLException { throw unsupported("getDate"); }
    @Override public Date getDate(int column, Calendar calendar) throws SQLException { throw unsupported("getDate"); }
    /**
     * Supported like the other numeric label getters.
     */
    @Override public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
    @Override public Reader getNCharacterStream(String label)
            throws SQLException { throw unsupported("getNCharacterStream"); }
    @Override public Reader getNCharacterStream(int column)
            throws SQLException { throw unsupported("getNCharacterStream"); }
    @Override public NClob getNClob(String label) throws SQLException { throw unsupported("getNClob"); }
    @Override public NClob getNClob(int column) throws SQLException { throw unsupported("getNClob"); }
    /**
     * National-character getters are refused although getString reads the same columns.
     */
    @Override public String getNString(String label) throws SQLException { throw unsupported("getNString"); }
    @Override public String getNString(int column) throws SQLException { throw unsupported("getNString"); }
    /**
     * Typed getObject is refused; the plain getObject decides the returned class itself.
     */
    @Override public <T> T getObject(String label, Class<T> type)
            throws SQLException { throw unsupported("getObject"); }
    @Override public <T> T getObject(int column, Class<T> type) throws SQLException { throw unsupported("getObject"); }
    @Override public Object getObject(String label, Map<String, Class<?>> map)
            throws SQLException { throw unsupported("getObject"); }
    @Override public Object getObject(int column, Map<String, Class<?>> map)
            throws SQLException { throw unsupported("getObject"); }
    @Override public Ref getRef(String label) throws SQLException { throw unsupported("getRef"); }
    @Override public Ref getRef(int column) throws SQLException { throw unsupported("getRef"); }
    @Override public RowId getRowId(String label) throws SQLException { throw unsupported("getRowId"); }
    @Override public RowId getRowId(int column) throws SQLException { throw unsupported("getRowId"); }
    @Override public SQLXML getSQLXML(String label) throws SQLException { throw unsupported("getSQLXML"); }
    @Override public SQLXML getSQLXML(int column) throws SQLException { throw unsupported("getSQLXML"); }
    /**
     * Supported; null gives 0 as in the index version.
     */
    @Override public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
    /**
     * Supported; goes through millis() like the index version.
     */
    @Override public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
    @Override public Time getTime(String label, Calendar calendar) throws SQLException { throw unsupported("getTime"); }
    @Override public Time getTime(int column, Calendar calendar) throws SQLException { throw unsupported("getTime"); }
    @Override public Timestamp getTimestamp(String label, Calendar calendar)
            throws SQLException { throw unsupported("getTimestamp"); }
    @Override public Timestamp getTimestamp(int column, Calendar calendar)
            throws SQLException { throw unsupported("getTimestamp"); }
    @Override public URL getURL(String label) throws SQLException { throw unsupported("getURL"); }
    @Override public URL getURL(int column) throws SQLException { throw unsupported("getURL"); }
    @Override public InputStream getUnicodeStream(String label)
            throws SQLException { throw unsupported("getUnicodeStream"); }
    @Override public InputStream getUnicodeStream(int column)
            throws SQLException { throw unsupported("getUnicodeStream"); }
    /**
     * Insert, update and delete calls are refused, matching CONCUR_READ_ONLY.
     */
    @Override public void insertRow() throws SQLException { throw unsupported("insertRow"); }
    /**
     * Position queries are refused even though row and onRow could show some of them.
     */
    @Override public boolean isAfterLast() throws SQLException { throw unsupported("isAfterLast"); }
    @Override public boolean isBeforeFirst() throws SQLException { throw unsupported("isBeforeFirst"); }
    @Override public boolean isFirst() throws SQLException { throw unsupported("isFirst"); }
    @Override public boolean isLast() throws SQLException { throw unsupported("isLast"); }
    @Override public boolean last() throws SQLException { throw unsupported("last"); }
    @Override public void moveToCurrentRow() throws SQLException { throw unsupported("moveToCurrentRow"); }
    @Override public void moveToInsertRow() throws SQLException { throw unsupported("moveToInsertRow"); }
    @Override public boolean previous() throws SQLException { throw unsupported("previous"); }
    @Override public void refreshRow() throws SQLException { throw unsupported("refreshRow"); }
    @Override public boolean relative(int n) throws SQLException { throw unsupported("relative"); }
    @Override public boolean rowDeleted() throws SQLException { throw unsupported("rowDeleted"); }
    @Override public boolean rowInserted() throws SQLException { throw unsupported("rowInserted"); }
    @Override public boolean rowUpdated() throws SQLException { throw unsupported("rowUpdated"); }
    @Override public void updateArray(String label, Array array)
            throws SQLException { throw unsupported("updateArray"); }
    @Override public void updateArray(int column, Array array) throws SQLException { throw unsupported("updateArray"); }
    @Override public void updateAsciiStream(String label, InputStream inputStream)
            throws SQLException { throw unsupported("updateAsciiStream"); }
    @Override public void updateAsciiStream(String label, InputStream inputStream, int n)
            throws SQLException { throw unsupported("updateAsciiStream"); }
    @Override public void updateAsciiStream(String label, InputStream inputStream, long length)
            throws SQLException { throw unsupported("updateAsciiStream"); }
    @Override public void updateAsciiStream(int column, InputStream inputStream)
            throws SQLException { throw unsupported("updateAsciiStream"); }
    @Override public void updateAsciiStream(int column, InputStream inputStream, int n)
            throws SQLException { throw unsupported("updateAsciiStream"); }
    @Override public void updateAsciiStream(int column, InputStream inputStream, long length)
            throws SQLException { throw unsupported("updateAsciiStream"); }
    @Override public void updateBigDecimal(String label, BigDecimal bigDecimal)
            throws SQLException { throw unsupported("updateBigDecimal"); }
    @Override public void updateBigDecimal(int column, BigDecimal bigDecimal)
            throws SQLException { throw unsupported("updateBigDecimal"); }
    @Override public void updateBinaryStream(String label, InputStream inputStream)
            throws SQLException { throw unsupported("updateBinaryStream"); }
    @Override public void updateBinaryStream(String label, InputStream inputStream, int n)
            throws SQLException { throw unsupported("updateBinaryStream"); }
    @Override public void updateBinaryStream(String label, InputStream inputStream, long length)
            throws SQLException { throw unsupported("updateBinaryStream"); }
    @Override public void updateBinaryStream(int column, InputStream inputStream)
            throws SQLException { throw unsupported("updateBinaryStream"); }
    @Override public void updateBinaryStream(int column, InputStream inputStream, int n)
            throws SQLException { throw unsupported("updateBinaryStream"); }
    @Override public void updateBinaryStream(int column, InputStream inputStream, long length)
            throws SQLException { throw unsupported("updateBinaryStream"); }
    @Override public void updateBlob(String label, Blob blob) throws SQLException { throw unsupported("updateBlob"); }
    @Override public void updateBlob(String label, InputStream inputStream)
            throws SQLException { throw unsupported("updateBlob"); }
    @Override public void updateBlob(String label, InputStream inputStream, long length)
            throws SQLException { throw unsupported("updateBlob"); }
    @Override public void updateBlob(int column, Blob blob) throws SQLException { throw unsupported("updateBlob"); }
    @Override public void updateBlob(int column, InputStream inputStream)
            throws SQLException { throw unsupported("updateBlob"); }
    @Override public void updateBlob(int column, InputStream inputStream, long length)
            throws SQLException { throw unsupported("updateBlob"); }
    @Override public void updateBoolean(String label, boolean flag)
            throws SQLException { throw unsupported("updateBoolean"); }
    @Override public void updateBoolean(int column, boolean flag)
            throws SQLException { throw unsupported("updateBoolean"); }
    /**
     * Every update method refuses in the same way, whatever the type or stream.
     */
    @Override public void updateByte(String label, byte x) throws SQLException { throw unsupported("updateByte"); }
    @Override public void updateByte(int column, byte x) throws SQLException { throw unsupported("updateByte"); }
    @Override public void updateBytes(String label, byte[] bytes)
            throws SQLException { throw unsupported("updateBytes"); }
    @Override public void updateBytes(int column, byte[] bytes)
            throws SQLException { throw unsupported("updateBytes"); }
    @Override public void updateCharacterStream(String label, Reader reader)
            throws SQLException { throw unsupported("updateCharacterStream"); }
    @Override public void updateCharacterStream(String label, Reader reader, int n)
            throws SQLException { throw unsupported("updateCharacterStream"); }
    @Override public void updateCharacterStream(String label, Reader reader, long length)
            throws SQLException { throw unsupported("updateCharacterStream"); }
    @Override public void updateCharacterStream(int column, Reader reader)
            throws SQLException { throw unsupported("updateCharacterStream"); }
    @Override public void updateCharacterStream(int column, Reader reader, int n)
            throws SQLException { throw unsupported("updateCharacterStream"); }
    @Override public void updateCharacterStream(int column, Reader reader, long length)
            throws SQLException { throw unsupported("updateCharacterStream"); }
    @Override public void updateClob(String label, Clob clob) throws SQLException { throw unsupported("updateClob"); }
    @Override public void updateClob(String label, Reader reader)
            throws SQLException { throw unsupported("updateClob"); }
    @Override public void updateClob(String label, Reader reader, long length)
            throws SQLException { throw unsupported("updateClob"); }
    @Override public void updateClob(int column, Clob clob) throws SQLException { throw unsupported("updateClob"); }
    @Override public void updateClob(int column, Reader reader) throws SQLException { throw unsupported("updateClob"); }
    @Override public void updateClob(int column, Reader reader, long length)
            throws SQLException { throw unsupported("updateClob"); }
    @Override public void updateDate(String label, Date date) throws SQLException { throw unsupported("updateDate"); }
    @Override public void updateDate(int column, Date date) throws SQLException { throw unsupported("updateDate"); }
    @Override public void updateDouble(String label, double x)
            throws SQLException { throw unsupported("updateDouble"); }
    @Override public void updateDouble(int column, double x) throws SQLException { throw unsupported("updateDouble"); }
    @Override public void updateFloat(String label, float x) throws SQLException { throw unsupported("updateFloat"); }
    @Override public void updateFloat(int column, float x) throws SQLException { throw unsupported("updateFloat"); }
    @Override public void updateInt(String label, int n) throws SQLException { throw unsupported("updateInt"); }
    @Override public void updateInt(int column, int n) throws SQLException { throw unsupported("updateInt"); }
    @Override public void updateLong(String label, long length) throws SQLException { throw unsupported("updateLong"); }
    @Override public void updateLong(int column, long length) throws SQLException { throw unsupported("updateLong"); }
    @Override public void updateNCharacterStream(String label, Reader reader)
            throws SQLException { throw unsupported("updateNCharacterStream"); }
    @Override public void updateNCharacterStream(String label, Reader reader, long length)
            throws SQLException { throw unsupported("updateNCharacterStream"); }
    @Override public void updateNCharacterStream(int column, Reader reader)
            throws SQLException { throw unsupported("updateNCharacterStream"); }
    @Override public void updateNCharacterStream(int column, Reader reader, long length)
            throws SQLException { throw unsupported("updateNCharacterStream"); }
    @Override public void updateNClob(String label, NClob clob)
            throws SQLException { throw unsupported("updateNClob"); }
    @Override public void updateNClob(String label, Reader reader)
            throws SQLException { throw unsupported("updateNClob"); }
    @Override public void updateNClob(String label, Reader reader, long length)
            throws SQLException { throw unsupported("updateNClob"); }
    @Override public void updateNClob(int column, NClob clob) throws SQLException { throw unsupported("updateNClob"); }
    @Override public void updateNClob(int column, Reader reader)
            throws SQLException { throw unsupported("updateNClob"); }
    @Override public void updateNClob(int column, Reader reader, long length)
            throws SQLException { throw unsupported("updateNClob"); }
    @Override public void updateNString(String label, String s)
            throws SQLException { throw unsupported("updateNString"); }
    @Override public void updateNString(int column, String s)
            throws SQLException { throw unsupported("updateNString"); }
    @Override public void updateNull(String label) throws SQLException { throw unsupported("updateNull"); }
    @Override public void updateNull(int column) throws SQLException { throw unsupported("updateNull"); }
    @Override public void updateObject(String label, Object x)
            throws SQLException { throw unsupported("updateObject"); }
    @Override public void updateObject(String label, Object x, int targetSqlType)
            throws SQLException { throw unsupported("updateObject"); }
    @Override public void updateObject(int column, Object x) throws SQLException { throw unsupported("updateObject"); }
    @Override public void updateObject(int column, Object x, int targetSqlType)
            throws SQLException { throw unsupported("updateObject"); }
    @Override public void updateRef(String label, Ref ref) throws SQLException { throw unsupported("updateRef"); }
    @Override public void updateRef(int column, Ref ref) throws SQLException { throw unsupported("updateRef"); }
    @Override public void updateRow() throws SQLException { throw unsupported("updateRow"); }
    @Override public void updateRowId(String label, RowId rowId)
            throws SQLException { throw unsupported("updateRowId"); }
    @Override public void updateRowId(int column, RowId rowId) throws SQLException { throw unsupported("updateRowId"); }
    @Override public void updateSQLXML(String label, SQLXML xml)
            throws SQLException { throw unsupported("updateSQLXML"); }
    @Override public void updateSQLXML(int column, SQLXML xml)
            throws SQLException { throw unsupported("updateSQLXML"); }
    @Override public void updateShort(String label, short x) throws SQLException { throw unsupported("updateShort"); }
    @Override public void updateShort(int column, short x) throws SQLException { throw unsupported("updateShort"); }
    @Override public void updateString(String label, String s)
            throws SQLException { throw unsupported("updateString"); }
    @Override public void updateString(int column, String s) throws SQLException { throw unsupported("updateString"); }
    @Override public void updateTime(String label, Time time) throws SQLException { throw unsupported("updateTime"); }
    @Override public void updateTime(int column, Time time) throws SQLException { throw unsupported("updateTime"); }
    @Override public void updateTimestamp(String label, Timestamp timestamp)
            throws SQLException { throw unsupported("updateTimestamp"); }
    @Override public void updateTimestamp(int column, Timestamp timestamp)
            throws SQLException { throw unsupported("updateTimestamp"); }
}
