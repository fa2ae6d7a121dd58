package ZenneVia;

/**
 * One row of a RowSetCursor held in memory: its values as text, by column name.
 */
public interface RowValues {

    String getValue(String column) throws ProcedureException;
}
