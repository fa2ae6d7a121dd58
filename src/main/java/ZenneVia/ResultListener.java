package ZenneVia;

/**
 * An operation: a command class an op names, or a data source a command runs through
 * RequestContext.execute.
 */
public interface ResultListener {

    void execute(RequestContext context) throws ProcedureException;

    // A name for the operation in messages; null when it has none.
    String getName();
}
