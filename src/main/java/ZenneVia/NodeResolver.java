package ZenneVia;

/**
 * Resolves the names a statement refers to; QueryNode.resolve hands it to the statement. Statements that
 * name no table or column ignore it.
 */
public interface NodeResolver {
}
