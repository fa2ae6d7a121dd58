/*
 * Adds parameter setting by name to the prepared statement, for procedure calls. Each by-name
 * setter of a plain value goes through set, which checks that the statement is open and stores the
 * value under its name in the inherited parameters object; execute then passes that object to run.
 * Output parameters are not offered: every getter, every registerOutParameter and wasNull throw
 * the error that noOutParameters builds. By-name setters of streams, LOBs, calendar forms, row
 * ids, XML and URLs throw the plain unsupported error.
 */
package ZenneVia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A statement of prepareCall: EXEC name @p = ?, ... or {call name(?, ?)}. Parameters are set by position
 * or by name; the procedure's output rows are its result set (there are no output parameters).
 * Flagged PREPARED.
 */
public class JdbcCallableStatement extends JdbcPreparedStatement implements CallableStatement {

    /**
     * The SQL, whether EXEC or {call ...}, is stored by the parent and is prepared only at the
     * first execute, so a bad procedure name shows up there and not here.
     */
    JdbcCallableStatement(JdbcConnectionBase owner, String sql) {
        super(owner, sql);
    }

    /**
     * Stores values in the same ParamMetadata that the positional setters use, so clearParameters,
     * which replaces that object, drops the named and the numbered values alike.
     */
    void set(String name, Object value) throws SQLException {
        // The open check comes first, so a closed statement fails before any value is stored.
        checkOpen();
        parameters.setValue(name, value);
    }

    /**
     * Returns the exception instead of throwing it, so each caller writes throw
     * noOutParameters(...) and its body visibly ends in a throw. For "getInt" the message reads
     * "getInt (output parameters; the procedure's output rows are its result set)".
     */
    static SQLException noOutParameters(String operation) {
        return unsupported(operation + " (output parameters; the procedure's output rows are its result set)");
    }

    // the by-name setters of plain values
    @Override public void setBigDecimal(String name, BigDecimal x) throws SQLException { set(name, x); }
    /**
     * The primitive is autoboxed to Boolean, and no conversion toward a SQL type happens here.
     */
    @Override public void setBoolean(String name, boolean x) throws SQLException { set(name, x); }
    /**
     * Stored as a Byte, whereas the positional setByte widens to an Integer first, so the same
     * value can reach the store as different boxed types depending on how it was set.
     */
    @Override public void setByte(String name, byte x) throws SQLException { set(name, x); }
    @Override public void setBytes(String name, byte[] bytes) throws SQLException { set(name, bytes); }
    @Override public void setDate(String name, Date x) throws SQLException { set(name, x); }
    /**
     * Double and float stay distinct boxed types, and nothing here converts one to the other.
     */
    @Override public void setDouble(String name, double x) throws SQLException { set(name, x); }
    @Override public void setFloat(String name, float x) throws SQLException { set(name, x); }
    @Override public void setInt(String name, int x) throws SQLException { set(name, x); }
    @Override public void setLong(String name, long x) throws SQLException { set(name, x); }
    @Override public void setNString(String name, String s) throws SQLException { set(name, s); }
    /**
     * The sqlType and typeName arguments are not read; only a null value is stored under the name.
     */
    @Override public void setNull(String name, int sqlType, String typeName) throws SQLException { set(name, null); }
    /**
     * Same as the form above: the declared SQL type is not kept.
     */
    @Override public void setNull(String name, int sqlType) throws SQLException { set(name, null); }
    /**
     * Any object is passed on unconverted; whether its type is accepted is settled when the
     * statement runs.
     */
    @Override public void setObject(String name, Object x) throws SQLException { set(name, x); }
    /**
     * The targetSqlType argument is not read, so asking for a target type has no effect.
     */
    @Override public void setObject(String name, Object x, int targetSqlType) throws SQLException { set(name, x); }
    /**
     * Neither targetSqlType nor scale is read. For example, a BigDecimal 1.005 set with scale 2 is
     * passed on as 1.005.
     */
    @Override public void setObject(String name, Object x, int targetSqlType, int scale) throws SQLException { set(name, x); }
    @Override public void setShort(String name, short x) throws SQLException { set(name, x); }
    /**
     * Stored like setNString, so regular and national strings are not kept apart.
     */
    @Override public void setString(String name, String x) throws SQLException { set(name, x); }
    @Override public void setTime(String name, Time time) throws SQLException { set(name, time); }
    /**
     * Unlike setTimestamp with a Calendar further down, which is refused, this form is accepted
     * because it needs no time-zone adjustment.
     */
    @Override public void setTimestamp(String name, Timestamp x) throws SQLException { set(name, x); }

    // not supported: output parameters, and the by-name setters of streams, LOBs and other value kinds
    @Override public Array getArray(String name) throws SQLException { throw noOutParameters("getArray"); }
    /**
     * The by-index getters fail the same way as the by-name ones: a call has no numbered output
     * parameter either.
     */
    @Override public Array getArray(int index) throws SQLException { throw noOutParameters("getArray"); }
    @Override public BigDecimal getBigDecimal(String name)
            throws SQLException { throw noOutParameters("getBigDecimal"); }
    @Override public BigDecimal getBigDecimal(int index) throws SQLException { throw noOutParameters("getBigDecimal"); }
    /**
     * The deprecated scale form fails the same way, and its scale argument is never read.
     */
    @Override public BigDecimal getBigDecimal(int index, int n)
            throws SQLException { throw noOutParameters("getBigDecimal"); }
    @Override public Blob getBlob(String name) throws SQLException { throw noOutParameters("getBlob"); }
    @Override public Blob getBlob(int index) throws SQLException { throw noOutParameters("getBlob"); }
    /**
     * Primitive getters throw instead of returning false or 0, so a caller cannot mistake a
     * missing value for a real one.
     */
    @Override public boolean getBoolean(String name) throws SQLException { throw noOutParameters("getBoolean"); }
    @Override public boolean getBoolean(int index) throws SQLException { throw noOutParameters("getBoolean"); }
    @Override public byte getByte(String name) throws SQLException { throw noOutParameters("getByte"); }
    @Override public byte getByte(int index) throws SQLException { throw noOutParameters("getByte"); }
    @Override public byte[] getBytes(String name) throws SQLException { throw noOutParameters("getBytes"); }
    @Override public byte[] getBytes(int index) throws SQLException { throw noOutParameters("getBytes"); }
    @Override public Reader getCharacterStream(String name)
            throws SQLException { throw noOutParameters("getCharacterStream"); }
    @Override public Reader getCharacterStream(int index)
            throws SQLException { throw noOutParameters("getCharacterStream"); }
    @Override public Clob getClob(String name) throws SQLException { throw noOutParameters("getClob"); }
    @Override public Clob getClob(int index) throws SQLException { throw noOutParameters("getClob"); }
    @Override public Date getDate(String name) throws SQLException { throw noOutParameters("getDate"); }
    /**
     * Calendar variants also throw before the calendar is used.
     */
    @Override public Date getDate(String name, Calendar calendar)
            throws SQLException { throw noOutParameters("getDate"); }
    @Override public Date getDate(int index) throws SQLException { throw noOutParameters("getDate"); }
    @Override public Date getDate(int index, Calendar calendar)
            throws SQLException { throw noOutParameters("getDate"); }
    @Override public double getDouble(String name) throws SQLException { throw noOutParameters("getDouble"); }
    @Override public double getDouble(int index) throws SQLException { throw noOutParameters("getDouble"); }
    @Override public float getFloat(String name) throws SQLException { throw noOutParameters("getFloat"); }
    @Override public float getFloat(int index) throws SQLException { throw noOutParameters("getFloat"); }
    @Override public int getInt(String name) throws SQLException { throw noOutParameters("getInt"); }
    @Override public int getInt(int index) throws SQLException { throw noOutParameters("getInt"); }
    @Override public long getLong(String name) throws SQLException { throw noOutParameters("getLong"); }
    @Override public long getLong(int index) throws SQLException { throw noOutParameters("getLong"); }
    @Override public Reader getNCharacterStream(String name)
            throws SQLException { throw noOutParameters("getNCharacterStream"); }
    @Override public Reader getNCharacterStream(int index)
            throws SQLException { throw noOutParameters("getNCharacterStream"); }
    @Override public NClob getNClob(String name) throws SQLException { throw noOutParameters("getNClob"); }
    @Override public NClob getNClob(int index) throws SQLException { throw noOutParameters("getNClob"); }
    @Override public String getNString(String name) throws SQLException { throw noOutParameters("getNString"); }
    @Override public String getNString(int index) throws SQLException { throw noOutParameters("getNString"); }
    /**
     * Each getObject overload, whether it takes a Class, a type map or neither, throws this same
     * error.
     */
    @Override public <T> T getObject(String name, Class<T> type)
            throws SQLException { throw noOutParameters("getObject"); }
    @Override public <T> T getObject(int index, Class<T> type)
            throws SQLException { throw noOutParameters("getObject"); }
    @Override public Object getObject(String name) throws SQLException { throw noOutParameters("getObject"); }
    @Override public Object getObject(String name, Map<String, Class<?>> map)
            throws SQLException { throw noOutParameters("getObject"); }
    @Override public Object getObject(int index) throws SQLException { throw noOutParameters("getObject"); }
    @Override public Object getObject(int index, Map<String, Class<?>> map)
            throws SQLException { throw noOutParameters("getObject"); }
    /**
     * Reference, row id, XML and URL getters fail with the same output-parameter message, not with
     * the plain unsupported one.
     */
    @Override public Ref getRef(String name) throws SQLException { throw noOutParameters("getRef"); }
    @Override public Ref getRef(int index) throws SQLException { throw noOutParameters("getRef"); }
    @Override public RowId getRowId(String name) throws SQLException { throw noOutParameters("getRowId"); }
    @Override public RowId getRowId(int index) throws SQLException { throw noOutParameters("getRowId"); }
    @Override public SQLXML getSQLXML(String name) throws SQLException { throw noOutParameters("getSQLXML"); }
    @Override public SQLXML getSQLXML(int index) throws SQLException { throw noOutParameters("getSQLXML"); }
    @Override public short getShort(String name) throws SQLException { throw noOutParameters("getShort"); }
    @Override public short getShort(int index) throws SQLException { throw noOutParameters("getShort"); }
    @Override public String getString(String name) throws SQLException { throw noOutParameters("getString"); }
    @Override public String getString(int index) throws SQLException { throw noOutParameters("getString"); }
    @Override public Time getTime(String name) throws SQLException { throw noOutParameters("getTime"); }
    @Override public Time getTime(String name, Calendar calendar)
            throws SQLException { throw noOutParameters("getTime"); }
    @Override public Time getTime(int index) throws SQLException { throw noOutParameters("getTime"); }
    @Override public Time getTime(int index, Calendar calendar)
            throws SQLException { throw noOutParameters("getTime"); }
    @Override public Timestamp getTimestamp(String name) throws SQLException { throw noOutParameters("getTimestamp"); }
    @Override public Timestamp getTimestamp(String name, Calendar calendar)
            throws SQLException { throw noOutParameters("getTimestamp"); }
    @Override public Timestamp getTimestamp(int index) throws SQLException { throw noOutParameters("getTimestamp"); }
    @Override public Timestamp getTimestamp(int index, Calendar calendar)
            throws SQLException { throw noOutParameters("getTimestamp"); }
    @Override public URL getURL(String name) throws SQLException { throw noOutParameters("getURL"); }
    @Override public URL getURL(int index) throws SQLException { throw noOutParameters("getURL"); }
    /**
     * registerOutParameter fails at registration, so a caller learns before execute that no output
     * values will come back.
     */
    @Override public void registerOutParameter(String name, int n)
            throws SQLException { throw noOutParameters("registerOutParameter"); }
    @Override public void registerOutParameter(String name, int n, String s)
            throws SQLException { throw noOutParameters("registerOutParameter"); }
    @Override public void registerOutParameter(String name, int n, int n2)
            throws SQLException { throw noOutParameters("registerOutParameter"); }
    /**
     * The by-index registration forms fail the same way as the by-name ones, whatever SQL type
     * code is passed.
     */
    @Override public void registerOutParameter(int index, int n)
            throws SQLException { throw noOutParameters("registerOutParameter"); }
    @Override public void registerOutParameter(int index, int n, String s)
            throws SQLException { throw noOutParameters("registerOutParameter"); }
    @Override public void registerOutParameter(int index, int n, int n2)
            throws SQLException { throw noOutParameters("registerOutParameter"); }
    /**
     * Streams are inputs, not outputs, so they fail with the plain unsupported message instead of
     * the output-parameter one.
     */
    @Override public void setAsciiStream(String name, InputStream inputStream)
            throws SQLException { throw unsupported("setAsciiStream"); }
    @Override public void setAsciiStream(String name, InputStream inputStream, int n)
            throws SQLException { throw unsupported("setAsciiStream"); }
    /**
     * The long-length overloads are refused just like the int ones; the length is never read.
     */
    @Override public void setAsciiStream(String name, InputStream inputStream, long length)
            throws SQLException { throw unsupported("setAsciiStream"); }
    @Override public void setBinaryStream(String name, InputStream inputStream)
            throws SQLException { throw unsupported("setBinaryStream"); }
    @Override public void setBinaryStream(String name, InputStream inputStream, int n)
            throws SQLException { throw unsupported("setBinaryStream"); }
    @Override public void setBinaryStream(String name, InputStream inputStream, long length)
            throws SQLException { throw unsupported("setBinaryStream"); }
    /**
     * No LOB is accepted by name, whether it is passed as a Blob or Clob object or as a stream or
     * reader.
     */
    @Override public void setBlob(String name, Blob blob) throws SQLException { throw unsupported("setBlob"); }
    @Override public void setBlob(String name, InputStream inputStream)
            throws SQLException { throw unsupported("setBlob"); }
    @Override public void setBlob(String name, InputStream inputStream, long length)
            throws SQLException { throw unsupported("setBlob"); }
    @Override public void setCharacterStream(String name, Reader reader)
            throws SQLException { throw unsupported("setCharacterStream"); }
    @Override public void setCharacterStream(String name, Reader reader, int n)
            throws SQLException { throw unsupported("setCharacterStream"); }
    @Override public void setCharacterStream(String name, Reader reader, long length)
            throws SQLException { throw unsupported("setCharacterStream"); }
    @Override public void setClob(String name, Clob clob) throws SQLException { throw unsupported("setClob"); }
    @Override public void setClob(String name, Reader reader) throws SQLException { throw unsupported("setClob"); }
    @Override public void setClob(String name, Reader reader, long length)
            throws SQLException { throw unsupported("setClob"); }
    /**
     * A by-name date with a Calendar is refused, although the plain by-name setDate is accepted,
     * because set takes no calendar to apply.
     */
    @Override public void setDate(String name, Date date, Calendar calendar)
            throws SQLException { throw unsupported("setDate"); }
    @Override public void setNCharacterStream(String name, Reader reader)
            throws SQLException { throw unsupported("setNCharacterStream"); }
    @Override public void setNCharacterStream(String name, Reader reader, long length)
            throws SQLException { throw unsupported("setNCharacterStream"); }
    @Override public void setNClob(String name, NClob clob) throws SQLException { throw unsupported("setNClob"); }
    @Override public void setNClob(String name, Reader reader) throws SQLException { throw unsupported("setNClob"); }
    @Override public void setNClob(String name, Reader reader, long length)
            throws SQLException { throw unsupported("setNClob"); }
    /**
     * A row id, XML value or URL cannot be passed by name. Their by-name getters above fail with
     * the output message instead.
     */
    @Override public void setRowId(String name, RowId rowId) throws SQLException { throw unsupported("setRowId"); }
    @Override public void setSQLXML(String name, SQLXML xml) throws SQLException { throw unsupported("setSQLXML"); }
    @Override public void setTime(String name, Time time, Calendar calendar)
            throws SQLException { throw unsupported("setTime"); }
    @Override public void setTimestamp(String name, Timestamp timestamp, Calendar calendar)
            throws SQLException { throw unsupported("setTimestamp"); }
    @Override public void setURL(String name, URL url) throws SQLException { throw unsupported("setURL"); }
    /**
     * wasNull reports on the last output value read; since no output value can be read, it fails
     * the same way the getters do.
     */
    @Override public boolean wasNull() throws SQLException { throw noOutParameters("wasNull"); }
}
