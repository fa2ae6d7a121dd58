package ZenneVia;

/**
 * Builds ProcedureExceptions from message texts whose {n} placeholders take the arguments.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    public static ProcedureException create(String format, Object... args) {
        return SqlExceptions.create(new SqlMessage(MessageFormatter.format(format, args)));
    }

    public static ProcedureException create(int code, ErrorCategory category, String message) {
        return SqlExceptions.create(new SqlMessage.Builder().code(code).withCategory(category).message(message).build());
    }

    public static ProcedureException wrap(Throwable cause, String message) {
        return SqlExceptions.wrap(cause, new SqlMessage(message));
    }

    // A message builder holding the formatted text, for callers that add more before build().
    public static SqlMessage.Builder of(String format, Object... args) {
        return new SqlMessage.Builder().message(MessageFormatter.format(format, args));
    }
}
