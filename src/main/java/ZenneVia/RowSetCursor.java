/*
 * Cursor over a fixed column list. It is backed either by an in-memory Vector of RowValues or by a
 * forward-only ResultStream. Constructors choose the mode: rows null with a stream present is
 * stream mode, and anything else is in-memory mode. getCellValue sends row -1 to the stream's
 * current row and any other row to the Vector. Both paths apply ValueFormatter, and date and time
 * values from a stream go through formatValue first. close releases the stream and drops all
 * backing state.
 */
package ZenneVia;

import java.sql.Types;
import java.util.Date;
import java.util.Vector;

class RowSetCursor extends AbstractCursor {
    private ColumnInfo[] columns;
    /**
     * Null in stream mode, so getRowCount reports 0 for stream-backed cursors.
     */
    private Vector rows;
    /**
     * Never set by this class except through setLoaded; it starts false in every constructor.
     */
    private boolean loaded;
    private String name = null;
    private boolean readOnly = false;
    private ResultStream stream = null;

    public RowSetCursor(String name, ColumnInfo[] columns) {
        this.name = name;
        this.columns = columns;
        this.rows = new Vector();
        this.loaded = false;
    }

    public RowSetCursor(String name, ColumnInfo[] columns, RowValues row) {
        this.name = name;
        this.columns = columns;
        this.rows = new Vector();
        this.rows.add(row);
        this.loaded = false;
    }

    public RowSetCursor(String name, ColumnInfo[] columns, Vector rows) {
        this.name = name;
        this.columns = columns;
        this.rows = rows;
        this.loaded = false;
    }

    /**
     * Only this constructor sets readOnly, and it leaves the cursor unnamed.
     */
    public RowSetCursor(boolean readOnly, ColumnInfo[] columns, ResultStream stream) {
        this.name = null;
        this.readOnly = readOnly;
        this.columns = columns;
        this.rows = null;
        this.stream = stream;
        this.loaded = false;
    }

    public RowSetCursor(String name, ColumnInfo[] columns, ResultStream stream) {
        this.name = name;
        this.columns = columns;
        this.rows = null;
        this.stream = stream;
        this.loaded = false;
    }

    public ResultStream getStream() {
        return this.stream;
    }

    /**
     * Errors from closing the stream are ignored. After close, columns and rows are null, so
     * getRowCount returns 0.
     */
    public void close() {
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (Exception e) {
            }
        }

        this.columns = null;
        this.rows = null;
        this.stream = null;
    }

    public boolean isStreamBased() {
        return this.rows == null && this.stream != null;
    }

    /**
     * An in-memory cursor always answers false, because only a stream can advance.
     */
    public boolean hasNextRow() throws Exception {
        return this.isStreamBased() ? this.stream.hasNext() : false;
    }

    public String getName() {
        return this.name;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean value) {
        this.loaded = value;
    }

    public int getColumnCount() {
        return this.columns.length;
    }

    public int getRowCount() {
        return this.rows == null ? 0 : this.rows.size();
    }

    /**
     * Reads straight from the stream, so it requires stream mode.
     */
    public Object getRawValue(int column) throws Exception {
        return this.stream.getObject(column);
    }

    public ColumnInfo getColumn(int column) {
        return this.columns[column];
    }

    /**
     * Row -1 means the stream's current row. For example, getCellValue(-1, 2) reads column 2 of
     * the current stream row, while getCellValue(0, 2) reads the first stored row.
     */
    public String getCellValue(int row, int column) throws ProcedureException {
        return row == -1 ? this.getStreamCell(column) :
                this.getCellValueAt(row, column, true);
    }

    private String getStreamCell(int column) throws ProcedureException {
        // Stream reads are refused with error 3 when the cursor holds rows or has no stream.
        if (!this.isStreamBased()) {
            throw new ProcedureException(3, MessageFormatter.format
                    ("The stream mode is expected."));
        } else if (column >= 0 && column < this.getColumnCount()) {
            try {
                ColumnInfo col = this.columns[column];
                // The four temporal types are read as objects and formatted by pattern. Every
                // other type is read as VARCHAR text and passed to ValueFormatter.
                switch(col.getType()) {
                    case Types.TIMESTAMP_WITH_TIMEZONE:
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        Object value = readRawValue(this.stream, column);
                        return formatValue(col.getType(), value);
                    default:
                        return ValueFormatter.format(col.getType(), readStringValue(this.stream, column));
                }
            } catch (Exception e) {
                // Any read or format failure becomes ProcedureException code 3 with the original
                // message.
                throw new ProcedureException(3, ApiException.messageOf(e));
            }
        } else {
            throw new ProcedureException(3, MessageFormatter.format
                    ("The index '{0}' is out of range.", Integer.valueOf(column)));
        }
    }

    private String getCellValueAt(int row, int column, boolean format) throws ProcedureException {
        // The row index is checked against the Vector size before the column index, and each
        // failure reports its own index.
        if (row >= 0 && row < this.getRowCount()) {
            if (column >= 0 && column < this.getColumnCount()) {
                RowValues r = (RowValues)this.rows.get(row);
                ColumnInfo col = this.columns[column];
                // A null stored row or null column definition yields null instead of an error.
                if (r != null && col != null) {
                    try {
                        String value = r.getValue(col.getName());
                        return !format ? value : ValueFormatter.format(col.getType(), value);
                    } catch (ProcedureException e) {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                throw new ProcedureException(3, MessageFormatter.format
                        ("The index '{0}' is out of range.", Integer.valueOf(column)));
            }
        } else {
            throw new ProcedureException(3, MessageFormatter.format
                    ("The index '{0}' is out of range.", Integer.valueOf(row)));
        }
    }

    private static Object readRawValue(ResultStream rs, int column)
            throws Exception {
        return rs.getObject(column);
    }

    private static String readStringValue(ResultStream rs, int column)
            throws Exception {
        return (String)rs.getValueAs(column, Types.VARCHAR);
    }

    /**
     * Null stays null, and non-date values are returned with toString, unformatted. A
     * java.util.Date is wrapped in a DateParser first.
     */
    private static String formatValue(int type, Object value) {
        if (value == null) {
            return null;
        } else {
            DateParser date;
            if (value instanceof DateParser) {
                date = (DateParser)value;
            } else {
                if (!(value instanceof Date)) {
                    return value.toString();
                }

                date = new DateParser((Date)value);
            }

            // DATE keeps only the date and TIME keeps only the time. TIMESTAMP and
            // TIMESTAMP_WITH_TIMEZONE both use the full pattern, for example "2020-01-02 03:04:05"
            // with no zone.
            switch(type) {
                case Types.DATE:
                    return Values.format(date, "yyyy-MM-dd");
                case Types.TIME:
                    return Values.format(date, "HH:mm:ss");
                default:
                    return Values.format(date, "yyyy-MM-dd HH:mm:ss");
            }
        }
    }
}
