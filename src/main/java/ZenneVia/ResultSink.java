package ZenneVia;

/**
 * The result sink is used to process rows and columns
 * <p></p>
 * Also allows for processing informational messages and the use of commands that can process rows
 */
public interface ResultSink {

    void addMessage(PreparedQuery sender, String message, boolean isWarning, int numMessages) throws Exception;

    void addRow(PreparedQuery sender, Object[] rowEvent) throws Exception;

    void addRowBuffered(PreparedQuery sender, Object[] rowEvent, int flushInterval) throws Exception;

    void addNodeRow(QueryNode sender, Object[] rowEvent) throws Exception;

    void addRowEvent(Object[] rowEvent) throws Exception;

    void onError(Exception ex, ResultCursor rs) throws Exception;

    void setColumns(ColumnInfo[] columns, String[] names) throws Exception;

    void onUpdate(int updateTypeCode, String objectType, boolean forceCommit) throws Exception;

    void setParameters(PreparedQuery statement, ParamMetadata pd) throws Exception;

    void endStatement(PreparedQuery sender) throws Exception;

    /**
     * finish and getName are the only members without throws Exception, so implementations must
     * handle their own failures there.
     */
    void finish();

    String getName();

    void flushRows() throws Exception;
}
