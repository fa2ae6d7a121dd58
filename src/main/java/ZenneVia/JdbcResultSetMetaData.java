/*
 * Answers JDBC column-metadata questions from a fixed array of ColumnInfo entries, reached through
 * 1-based indices. Every per-column method first goes through column(), which rejects an index out
 * of range with an SQLException, even when its answer is a constant. Name, type and size come from
 * the entry, while the type's JDBC name and Java class come from the static typeName and className
 * helpers. The remaining answers describe read-only columns of unknown nullability with no table,
 * schema or catalog.
 */
package ZenneVia;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a JdbcResultSet (from 1): names, java.sql.Types codes and sizes of the engine's columns.
 */
public class JdbcResultSetMetaData implements ResultSetMetaData {
    /**
     * Held as passed in; position i holds column i+1.
     */
    private final ColumnInfo[] columns;

    JdbcResultSetMetaData(ColumnInfo[] columns) {
        this.columns = columns;
    }

    /**
     * Maps a 1-based index to its entry: with three columns, 1 gives columns[0] and 3 gives
     * columns[2], while 0 or 4 throws an SQLException naming the range 1 to 3.
     */
    private ColumnInfo column(int column) throws SQLException {
        if (column < 1 || column > columns.length) {
            throw new SQLException("The column index " + column + " is out of range (1 to " + columns.length + ").");
        }
        return columns[column - 1];
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        // Returns the entry's name, so label and name never differ.
        return column(column).getName();
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return column(column).getType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return typeName(column(column).getType());
    }

    // the JDBC name of a java.sql.Types code
    static String typeName(int type) {
        try {
            // An unknown code makes JDBCType.valueOf throw IllegalArgumentException, which falls
            // back to the name OTHER; Types.VARCHAR gives VARCHAR.
            return JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException e) {
            return JDBCType.OTHER.getName();
        }
    }

    // the Java class of the values of a java.sql.Types code, as JdbcResultSet.getObject gives them
    static String className(int type) {
        // Codes not listed, such as VARCHAR, CLOB or unknown ones, fall to String; REAL and FLOAT
        // share Double, and TINYINT and SMALLINT both map to Integer.
        switch (type) {
            case Types.BOOLEAN:
            case Types.BIT:
                return Boolean.class.getName();
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.DECIMAL:
            case Types.NUMERIC:
                return java.math.BigDecimal.class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIME:
                return java.sql.Time.class.getName();
            case Types.TIMESTAMP:
                return java.sql.Timestamp.class.getName();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return byte[].class.getName();
            default:
                return String.class.getName();
        }
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        return className(column(column).getType());
    }

    // the size of the column, 0 when unknown
    @Override
    public int getPrecision(int column) throws SQLException {
        return column(column).getSize();
    }

    @Override
    public int getScale(int column) throws SQLException {
        // The bare column() call only validates the index; the scale is always 0.
        column(column);
        return 0;
    }

    // the size, else the most characters a Smartsheet cell holds
    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        int size = column(column).getSize();
        // A size of 0 or less falls back to 4000, while a column of size 50 reports 50.
        return size > 0 ? size : 4000;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        int type = column(column).getType();
        // Signed when ValueTypes classes the type as numeric or integral; every other type reports
        // unsigned.
        return ValueTypes.isNumeric(type) || ValueTypes.isIntegral(type);
    }

    @Override
    public int isNullable(int column) throws SQLException {
        column(column);
        return columnNullableUnknown;
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        column(column);
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        column(column);
        // Read-only is true while isWritable and isDefinitelyWritable are false, so the three
        // answers agree.
        return true;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    // the columns of a result carry no table
    @Override
    public String getTableName(int column) throws SQLException {
        column(column);
        // An empty string rather than null is the JDBC answer for "not applicable".
        return "";
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        column(column);
        return "";
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        column(column);
        return "";
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwraps only to a class or interface this object already is, so any other type throws.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("The metadata does not wrap a " + iface.getName() + ".");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
