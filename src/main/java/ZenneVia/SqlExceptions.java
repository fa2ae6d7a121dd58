package ZenneVia;

/**
 * Builds ProcedureExceptions from messages and causes, and keeps their Retry-After wait.
 */
public final class SqlExceptions {

    private SqlExceptions() {
    }

    public static ProcedureException create(SqlMessage message) {
        return new ProcedureException(message);
    }

    // A ProcedureException is returned as it is; anything else becomes one with the cause's message.
    public static ProcedureException wrap(Throwable cause) {
        if (cause instanceof ProcedureException) {
            return (ProcedureException) cause;
        }
        String text = ApiException.messageOf(cause);
        return new ProcedureException(new SqlMessage(text != null ? text : cause.toString()), cause);
    }

    public static ProcedureException wrap(Throwable cause, SqlMessage message) {
        return new ProcedureException(message, cause);
    }

    // The Retry-After wait stored on the exception, negative when none.
    public static int getRetryAfter(ProcedureException e) {
        return e.retryAfter;
    }

    public static void setRetryAfter(ProcedureException e, int retryAfter) {
        e.retryAfter = retryAfter;
    }

    // The known response (e.g. the rate limit) the error was recognised as, null when none.
    public static ResponseItem getResponseItem(ProcedureException e) {
        return e.responseItem;
    }

    public static void setResponseItem(ProcedureException e, ResponseItem item) {
        e.responseItem = item;
    }
}
