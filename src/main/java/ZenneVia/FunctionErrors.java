package ZenneVia;

/**
 * Errors the SQL functions raise.
 */
public final class FunctionErrors {

    private FunctionErrors() {
    }

    /** An error of a category (e.g. "Function"); the {n} of the message take the arguments. */
    public static ProcedureException create(String category, String message, Object[] args) {
        return SqlExceptions.create(new SqlMessage.Builder().message(MessageFormatter.format(message, args))
                .addParam("error.category", category).build());
    }
}
