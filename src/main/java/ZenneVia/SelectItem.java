package ZenneVia;

/**
 * All the columns of a table (t.*), or of every table (*) when the table is null.
 */
public class SelectItem extends SqlExpression {
    private final TableContext table;

    public SelectItem(TableContext table) {
        this.table = table;
    }

    @Override
    public TableContext getTable() {
        return table;
    }

    @Override
    public void toSql(SqlWriter out) {
        if (table != null) {
            table.writeReference(out);
            out.append(".");
        }
        out.append("*");
    }
}
