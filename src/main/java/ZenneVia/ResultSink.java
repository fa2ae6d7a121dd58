package ZenneVia;

/**
 * The result sink is used to process rows and columns
 * <p></p>
 * Also allows for processing informational messages and the use of commands that can process rows
 */
public interface ResultSink {

    void addMessage(Statement2 sender, String message, boolean isWarning, int numMessages) throws Exception;

    void addRow(Statement2 sender, RowEvent rowEvent) throws Exception;

    void addRowBuffered(Statement2 sender, RowEvent rowEvent, int flushInterval) throws Exception;

    void addNodeRow(QueryNode sender, RowEvent rowEvent) throws Exception;

    void addRowEvent(RowEvent rowEvent) throws Exception;

    void onError(Exception ex, ResultCursor rs) throws Exception;

    void setColumns(ColumnSet columns, ColumnNames names) throws Exception;

    void onUpdate(int updateTypeCode, String objectType, boolean forceCommit) throws Exception;

    void setParameters(PreparedStatementInfo statement, ParameterDescriptor pd) throws Exception;

    void endStatement(Statement2 sender) throws Exception;

    void finish();

    String getName();

    void flushRows() throws Exception;
}
