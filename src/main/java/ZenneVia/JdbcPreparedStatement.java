/*
 * Holds SQL with ? markers, stores parameter values as they are set, and runs them through the
 * parent's run. The SQL is prepared at the first execute and the PreparedQuery is kept, so later
 * executes reuse it with whatever values parameters holds at that moment. executeQuery and
 * executeUpdate both call execute and then let queryResult or updateResult turn its boolean into
 * their result. The supported positional setters all go through set, which checks that the
 * statement is open. The other setters throw unsupported.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement of prepareStatement: its SQL with ? parameters, prepared on the engine at its first execute
 * and run again with the values set since. Flagged PREPARED.
 */
public class JdbcPreparedStatement extends JdbcStatement implements PreparedStatement {
    private final String sql;
    /**
     * Null until the first execute and never reset afterwards, so setting or clearing parameters
     * does not prepare the SQL again.
     */
    private PreparedQuery prepared;
    /**
     * Package-visible so that the callable subclass stores its by-name values in this same object.
     * clearParameters replaces the object instead of emptying it.
     */
    ParamMetadata parameters = new ParamMetadata();

    JdbcPreparedStatement(JdbcConnectionBase owner, String sql) {
        super(owner, PREPARED);
        this.sql = sql;
    }

    void set(int index, Object value) throws SQLException {
        checkOpen();
        parameters.setValue(index, value);
    }

    @Override
    public boolean execute() throws SQLException {
        // If prepare throws, prepared stays null and the next execute tries again.
        if (prepared == null) {
            prepared = prepare(sql);
        }
        // The values are read now, so a value set after this call counts only at the next execute.
        return run(prepared, parameters);
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // Takes the same path as execute; queryResult decides from the returned boolean what to
        // give back.
        return queryResult(execute());
    }

    @Override
    public int executeUpdate() throws SQLException {
        return updateResult(execute());
    }

    // a prepared statement runs its own SQL only
    @Override
    public boolean execute(String sql) throws SQLException {
        // The sql argument is never read, so the call is refused even when it matches the prepared
        // SQL.
        throw new SQLException("A prepared statement runs the SQL it was prepared with.");
    }

    @Override
    public void clearParameters() throws SQLException {
        checkOpen();
        // A new ParamMetadata is created instead of clearing the old one, which drops the
        // positional and the named values together.
        parameters = new ParamMetadata();
    }

    // the columns are known once the statement has run
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // When getResultSet gives null, for instance before any run, this returns null instead of
        // throwing.
        ResultSet rs = getResultSet();
        return rs == null ? null : rs.getMetaData();
    }

    @Override
    public void setNull(int index, int sqlType) throws SQLException {
        set(index, null);
    }

    @Override
    public void setNull(int index, int sqlType, String typeName) throws SQLException {
        set(index, null);
    }

    @Override
    public void setBoolean(int index, boolean x) throws SQLException {
        set(index, x);
    }

    /**
     * The byte is widened to int and stored as an Integer; for example, (byte) -1 is stored as -1.
     */
    @Override
    public void setByte(int index, byte x) throws SQLException {
        set(index, (int) x);
    }

    /**
     * Unlike setByte, a short is autoboxed to a Short and not widened.
     */
    @Override
    public void setShort(int index, short x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setInt(int index, int x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setLong(int index, long x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setFloat(int index, float x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setDouble(int index, double x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setBigDecimal(int index, BigDecimal x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setString(int index, String x) throws SQLException {
        set(index, x);
    }

    /**
     * Stored exactly like setString; no national character type is recorded.
     */
    @Override
    public void setNString(int index, String x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setBytes(int index, byte[] x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setDate(int index, Date x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setTime(int index, Time x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setTimestamp(int index, Timestamp x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setObject(int index, Object x) throws SQLException {
        set(index, x);
    }

    /**
     * The targetSqlType argument is not read, and x is passed on unconverted.
     */
    @Override
    public void setObject(int index, Object x, int targetSqlType) throws SQLException {
        set(index, x);
    }

    /**
     * Neither targetSqlType nor scale is read, so the scale has no effect on the stored value.
     */
    @Override
    public void setObject(int index, Object x, int targetSqlType, int scale) throws SQLException {
        set(index, x);
    }

    // not supported: batches, parameter metadata, streams, LOBs and other value kinds, calendars
    @Override public void addBatch() throws SQLException { throw unsupported("addBatch"); }
    /**
     * Refused even after execute. Column metadata comes only from getMetaData, through the result
     * set.
     */
    @Override public ParameterMetaData getParameterMetaData()
            throws SQLException { throw unsupported("getParameterMetaData"); }
    @Override public void setArray(int index, Array array) throws SQLException { throw unsupported("setArray"); }
    @Override public void setAsciiStream(int index, InputStream inputStream)
            throws SQLException { throw unsupported("setAsciiStream"); }
    @Override public void setAsciiStream(int index, InputStream inputStream, int n)
            throws SQLException { throw unsupported("setAsciiStream"); }
    @Override public void setAsciiStream(int index, InputStream inputStream, long length)
            throws SQLException { throw unsupported("setAsciiStream"); }
    @Override public void setBinaryStream(int index, InputStream inputStream)
            throws SQLException { throw unsupported("setBinaryStream"); }
    @Override public void setBinaryStream(int index, InputStream inputStream, int n)
            throws SQLException { throw unsupported("setBinaryStream"); }
    @Override public void setBinaryStream(int index, InputStream inputStream, long length)
            throws SQLException { throw unsupported("setBinaryStream"); }
    @Override public void setBlob(int index, Blob blob) throws SQLException { throw unsupported("setBlob"); }
    @Override public void setBlob(int index, InputStream inputStream)
            throws SQLException { throw unsupported("setBlob"); }
    @Override public void setBlob(int index, InputStream inputStream, long length)
            throws SQLException { throw unsupported("setBlob"); }
    @Override public void setCharacterStream(int index, Reader reader)
            throws SQLException { throw unsupported("setCharacterStream"); }
    @Override public void setCharacterStream(int index, Reader reader, int n)
            throws SQLException { throw unsupported("setCharacterStream"); }
    @Override public void setCharacterStream(int index, Reader reader, long length)
            throws SQLException { throw unsupported("setCharacterStream"); }
    @Override public void setClob(int index, Clob clob) throws SQLException { throw unsupported("setClob"); }
    @Override public void setClob(int index, Reader reader) throws SQLException { throw unsupported("setClob"); }
    @Override public void setClob(int index, Reader reader, long length)
            throws SQLException { throw unsupported("setClob"); }
    /**
     * The Calendar forms of setDate, setTime and setTimestamp are refused, so no value set with a
     * calendar reaches the store.
     */
    @Override public void setDate(int index, Date date, Calendar calendar)
            throws SQLException { throw unsupported("setDate"); }
    @Override public void setNCharacterStream(int index, Reader reader)
            throws SQLException { throw unsupported("setNCharacterStream"); }
    @Override public void setNCharacterStream(int index, Reader reader, long length)
            throws SQLException { throw unsupported("setNCharacterStream"); }
    @Override public void setNClob(int index, NClob clob) throws SQLException { throw unsupported("setNClob"); }
    @Override public void setNClob(int index, Reader reader) throws SQLException { throw unsupported("setNClob"); }
    @Override public void setNClob(int index, Reader reader, long length)
            throws SQLException { throw unsupported("setNClob"); }
    /**
     * Refs, row ids and XML have no positional setter either, matching the by-name side.
     */
    @Override public void setRef(int index, Ref ref) throws SQLException { throw unsupported("setRef"); }
    @Override public void setRowId(int index, RowId rowId) throws SQLException { throw unsupported("setRowId"); }
    @Override public void setSQLXML(int index, SQLXML xml) throws SQLException { throw unsupported("setSQLXML"); }
    @Override public void setTime(int index, Time time, Calendar calendar)
            throws SQLException { throw unsupported("setTime"); }
    @Override public void setTimestamp(int index, Timestamp timestamp, Calendar calendar)
            throws SQLException { throw unsupported("setTimestamp"); }
    @Override public void setURL(int index, URL url) throws SQLException { throw unsupported("setURL"); }
    /**
     * The deprecated Unicode stream setter is refused like the other streams, and its length is
     * never read.
     */
    @Override public void setUnicodeStream(int index, InputStream inputStream, int n)
            throws SQLException { throw unsupported("setUnicodeStream"); }
}
