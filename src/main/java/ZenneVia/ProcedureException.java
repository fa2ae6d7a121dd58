package ZenneVia;

/**
 * The driver's checked error: a message with an error code, raised by the commands, the
 * script host and the SQL engine.
 */
public class ProcedureException extends Exception {
    // The message this exception was built from.
    private final SqlMessage info;
    // Whether the failed request may be sent again.
    private boolean retryable = true;
    // The Retry-After wait the service asked for, negative when none (read and set through SqlExceptions).
    int retryAfter = -1;
    // The known response the error was recognised as (read and set through SqlExceptions).
    ResponseItem responseItem = null;

    public ProcedureException(SqlMessage info) {
        super(info.getText());
        this.info = info;
    }

    public ProcedureException(SqlMessage info, Throwable cause) {
        super(info.getText(), cause);
        this.info = info;
    }

    public ProcedureException(int code, String message) {
        this(new SqlMessage(code, message));
    }

    // the message: its text, code, category and parameters
    public SqlMessage getInfo() {
        return info;
    }

    /**
     * The code the service reported for this error ("exception.code"), else the error code.
     */
    public String getStatusCode() {
        String status = info.getParam("exception.code");
        return status != null ? status : String.valueOf(info.getCode());
    }

    public ProcedureException setRetryable(boolean retryable) {
        this.retryable = retryable;
        return this;
    }
}
