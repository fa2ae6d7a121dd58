package ZenneVia;

final class PreparedStatementExecutor extends DatabaseCommandBase
{

    private final PreparedStatementRegistry preparedStatements;

    /**
     * Create the new instance using the specified data.
     *
     * @param context            - The database context.
     * @param session            - The current session.
     * @param preparedStatements - The prepared statement registry.
     */
    public PreparedStatementExecutor(DatabaseContext context, ClientSession session, PreparedStatementRegistry preparedStatements)
    {
        super(context, session);
        this.preparedStatements = preparedStatements;
    }

    @Override
    public ExecutionResult execute(ExecutionRequest request) throws Exception
    {
        this.context.log(2, this.session.getId(), ExecutionRequest.typeName(request.getType()) + " " +
                request.getStatementId());
        PreparedStatementData statement = this.preparedStatements.get(request.getStatementId());
        if (statement == null)
        {
            throw SqlExceptions.create(new SqlMessage(MessageFormatter.format("No prepared SQL statement.")));
        }
        statement.values = new Object[statement.types.length];
        return new ByteWriteTask(this.session, this.sharedState, false);
    }

}
