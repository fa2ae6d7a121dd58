package ZenneVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The #TEMP tables of a connection. "INSERT INTO Sheet_X#TEMP (a, b) VALUES (...)" creates the table
 * Sheet_X#TEMP with the columns of its first insert and adds rows to it; SELECT reads them, and the
 * batch commands read them as the rows of an INSERT, UPDATE or DELETE. Names are in any case, with or
 * without the #TEMP suffix: the batch commands write their results into "LastResultInfo", which SQL
 * reads as LastResultInfo#TEMP.
 */
public class TableLookup {
    public static final String TEMP_SUFFIX = "#TEMP";
    // the table of one row without columns that a SELECT without FROM reads
    public static final String DUMMY = "#DUMMY";

    /**
     * Keys are stored without the suffix and compared in any case, so "x", "X#TEMP" and "x#temp"
     * are one table.
     */
    private final Map<String, TempTable> tables = new TreeMap<String, TempTable>(String.CASE_INSENSITIVE_ORDER);
    // the table setColumns applies to: the last one cleared
    private TempTable cleared;

    public static boolean isTemp(String name) {
        return name != null && name.toUpperCase().endsWith(TEMP_SUFFIX);
    }

    private static String keyOf(String name) {
        // "Sheet_X#temp" gives the key "Sheet_X".
        return isTemp(name) ? name.substring(0, name.length() - TEMP_SUFFIX.length()) : name;
    }

    // the table, null when there is none
    public synchronized TempTable get(String name) {
        return tables.get(keyOf(name));
    }

    // the table, created without columns when there is none
    public synchronized TempTable create(String name) {
        TempTable table = tables.get(keyOf(name));
        if (table == null) {
            // The stored name always ends in upper-case #TEMP and keeps the case of the first name
            // used. create("LastResultInfo") names it "LastResultInfo#TEMP".
            table = new TempTable(keyOf(name) + TEMP_SUFFIX);
            tables.put(keyOf(name), table);
        }
        return table;
    }

    // the rows of the table; throws when there is no such table
    public ResultCursor find(String name) throws ProcedureException {
        TempTable table = get(name);
        if (table == null) {
            throw ErrorFactory.create("The table {0} does not exist.", name);
        }
        return table.getCursor();
    }

    // the rows of the table as bags of text by column name; none when there is no such table
    public ParameterSource[] getRows(String name) throws ProcedureException {
        TempTable table = get(name);
        if (table == null) {
            // Unlike find, a missing table gives no rows rather than an error.
            return new ParameterSource[0];
        }
        ColumnInfo[] columns = table.getColumns();
        List<Object[]> rows = table.getRows();
        ParameterSource[] bags = new ParameterSource[rows.size()];
        for (int i = 0; i < bags.length; i++) {
            bags[i] = new CaseInsensitiveMultiMap();
            for (int c = 0; c < columns.length; c++) {
                // Rows are copies padded to the column count, so a row added before a column has
                // null there.
                bags[i].set(columns[c].getName(), Values.toText(rows.get(i)[c], null));
            }
        }
        return bags;
    }

    // empties the table (creating it when there is none); setColumns then sets its columns
    public synchronized void clearRows(String name) {
        // cleared keeps pointing at this table until the next clearRows.
        cleared = create(name);
        cleared.clear();
    }

    // sets the columns of the table last cleared
    public synchronized void setColumns(ColumnInfo[] columns) throws ProcedureException {
        if (cleared == null) {
            throw ErrorFactory.create("No temporary table to set the columns of.");
        }
        cleared.setColumns(columns);
    }

    // adds a row of values by column name; a table without columns takes the row's names as text columns
    public synchronized void addRow(String name, ParameterSource row) throws ProcedureException {
        TempTable table = create(name);
        // Only the first row into an empty table defines the columns. Later keys that are not
        // columns are ignored.
        if (table.getColumns().length == 0) {
            for (String key : row.getAllKeys()) {
                // Columns take the order of getAllKeys, typed VARCHAR with size 0.
                table.addColumn(new ColumnInfo(key, java.sql.Types.VARCHAR, 0));
            }
        }
        ColumnInfo[] columns = table.getColumns();
        Object[] values = new Object[columns.length];
        for (int c = 0; c < columns.length; c++) {
            values[c] = row.get(columns[c].getName());
        }
        table.addRow(values);
    }

    /**
     * One #TEMP table: its columns and its rows, each an array of values by column index.
     */
    public static class TempTable {
        private final String name;
        private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        private final List<Object[]> rows = new ArrayList<Object[]>();

        TempTable(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public synchronized ColumnInfo[] getColumns() {
            return columns.toArray(new ColumnInfo[0]);
        }

        // the index of the column with the name (in any case), -1 when there is none
        public synchronized int indexOf(String column) {
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).getName().equalsIgnoreCase(column)) {
                    return i;
                }
            }
            return -1;
        }

        // a copy of the rows, each as long as the columns
        public synchronized List<Object[]> getRows() {
            List<Object[]> copy = new ArrayList<Object[]>(rows.size());
            for (Object[] row : rows) {
                // copyOf pads a short row with nulls and cuts a long one. The values themselves
                // are shared, not copied.
                copy.add(java.util.Arrays.copyOf(row, columns.size()));
            }
            return copy;
        }

        public ResultCursor getCursor() {
            return new RowSetCursor(name, getColumns(), new RowListStream(getRows()));
        }

        // adds a column; the rows there are have no value in it
        public synchronized void addColumn(ColumnInfo column) {
            columns.add(column);
        }

        public synchronized void addRow(Object[] values) {
            // The array is kept as given, so later changes to it by the caller change the row.
            rows.add(values);
        }

        synchronized void setColumns(ColumnInfo[] columns) {
            this.columns.clear();
            java.util.Collections.addAll(this.columns, columns);
            // The rows go too, since their values are indexed by the old columns.
            rows.clear();
        }

        synchronized void clear() {
            // Columns stay; only the rows are removed.
            rows.clear();
        }
    }
}
