package ZenneVia;

/**
 * A parsed statement. Statements that read or change a table give it through getTable() and their
 * WHERE condition through getWhere(); toString() is the SQL text.
 */
public abstract class QueryNode implements Cloneable {
    private SqlDialect dialect;

    protected QueryNode(SqlDialect dialect) {
        this.dialect = dialect;
    }

    // the dialect that parsed the statement, or null
    public SqlDialect getDialect() {
        return dialect;
    }

    // the table the statement reads or changes (the FROM of a SELECT), or null
    public TableContext getTable() {
        return null;
    }

    // the WHERE condition, or null
    public Condition getWhere() {
        return null;
    }

    // the query of the statement: the query block itself, or the SELECT an INSERT or UPDATE reads
    public QueryBlock getBody() {
        return null;
    }

    // true when INNER join conditions can carry WHERE tests over to the joined tables
    public boolean isPropagatable() {
        return false;
    }

    // hands the parts of the statement to the visitor
    public void accept(QueryVisitor visitor) throws Exception {
    }

    // binds the names the statement refers to through the resolver
    public void resolve(NodeResolver resolver) throws Exception {
    }

    // writes the statement; a statement without SQL form writes nothing
    public void toSql(SqlWriter out) {
    }

    @Override
    public abstract Object clone();

    protected void copyFrom(QueryNode node) {
        this.dialect = node.dialect;
    }

    @Override
    public String toString() {
        try {
            return (dialect != null ? dialect : new SqlDialect()).toSql(this);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
