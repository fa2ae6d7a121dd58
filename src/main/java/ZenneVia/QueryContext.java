package ZenneVia;

/**
 * What the rewrite steps read about the tables of a statement: their columns.
 */
public interface QueryContext {

    // the columns of a table; alias is the name the statement refers to it by. Throws when there is no such table.
    ColumnInfo[] getColumns(String schema, String table, String alias) throws Exception;
}
