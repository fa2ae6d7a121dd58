package ZenneVia;

/**
 * The events SessionWrapper passes on from its session engine: changes of the rows and columns it holds and
 * the data it receives.
 */
public interface SessionCallback {

    void onRowsChanged(int record, boolean[] allMatch);

    void onRowChanged(int record);

    void onCellUpdate(String table, int row, int column, String value, boolean[] allDidMatch);

    void onColumnsChanged(String[] columnNames, boolean[] allDidMatch);

    void onDataReceived(byte[] data, String dataType, long dataSize, int applicationData);
}
