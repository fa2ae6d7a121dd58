package ZenneVia;

/**
 * Runs a statement that was prepared earlier, found by the request id.
 */
final class PreparedStatementExecutor extends DatabaseCommandBase
{

    private final StatementRegistry preparedStatements;

    /**
     * Create the new instance using the specified data.
     *
     * @param context            - The database context.
     * @param session            - The current session.
     * @param preparedStatements - The prepared statement registry.
     */
    public PreparedStatementExecutor(CommandContext context, ServerSession session, StatementRegistry preparedStatements)
    {
        super(session, context);
        this.preparedStatements = preparedStatements;
    }

    @Override
    public ExecutionResult execute(ExecutionRequest request) throws Exception
    {
        this.context.log(2, this.session.getId(), ExecutionRequest.typeName(request.getType()) + " " +
                request.getId());
        PreparedStatementEntry statement = this.preparedStatements.get(request.getId());
        // An id with no registered statement fails with "No prepared SQL statement.".
        if (statement == null)
        {
            throw SqlExceptions.create(new SqlMessage(MessageFormatter.format("No prepared SQL statement.")));
        }
        // A fresh array sized to the parameters replaces any values bound by an earlier run.
        statement.values = new Object[statement.params.length];
        return new ByteWriteTask(this.session, this.sharedState, false);
    }

}
