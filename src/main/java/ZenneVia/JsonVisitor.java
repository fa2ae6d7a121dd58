package ZenneVia;

/**
 * Receives each row JsonStreamFilter reads; the row's values are the context's parameters.
 */
public interface JsonVisitor {

    void visit(RequestContext row) throws ProcedureException;
}
