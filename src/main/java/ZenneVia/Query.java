package ZenneVia;

/**
 * A statement as the commands and rewrite passes receive it.
 */
public class Query {
    private final QueryNode statement;

    public Query(QueryNode statement) {
        this.statement = statement;
    }

    public QueryNode getStatement() {
        return statement;
    }

    // the table the statement reads or changes
    public TableContext getTable() {
        return statement.getTable();
    }

    // the WHERE condition of the statement
    public Condition getWhere() {
        return statement.getWhere();
    }

    // the INSERT (or UPSERT) statement, or null
    public InsertStatement insertClause() {
        return statement instanceof InsertStatement ? (InsertStatement) statement : null;
    }

    // the UPDATE statement, or null
    public UpdateStatement updateClause() {
        return statement instanceof UpdateStatement ? (UpdateStatement) statement : null;
    }
}
