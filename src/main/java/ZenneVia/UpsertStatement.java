package ZenneVia;

/**
 * UPSERT INTO table (columns) VALUES (values) | SELECT ...: inserts the rows, or updates those that exist.
 */
public class UpsertStatement extends InsertStatement {

    public UpsertStatement(SqlDialect dialect) {
        super(dialect);
    }

    public UpsertStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(tokens, dialect);
    }

    @Override
    public Object clone() {
        UpsertStatement copy = new UpsertStatement(getDialect());
        copy.copyFrom(this);
        return copy;
    }
}
