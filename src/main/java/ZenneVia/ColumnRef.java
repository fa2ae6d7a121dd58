package ZenneVia;

/**
 * A column: [table.]name, or a named column defined by an expression (expr AS name; name = value in
 * INSERT, UPDATE and EXEC items).
 */
public class ColumnRef extends SqlExpression {
    private TableContext table;
    private String name;
    private SqlExpression expression;

    public ColumnRef(TableContext table, String name) {
        this.table = table;
        this.name = name;
    }

    public ColumnRef(String name) {
        this.name = name;
    }

    public ColumnRef(String name, SqlExpression expression) {
        this.name = name;
        this.expression = expression;
    }

    public ColumnRef(String table, String name, SqlExpression expression) {
        this.table = table == null ? null : TableContext.named(table).build();
        this.name = name;
        this.expression = expression;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TableContext getTable() {
        return table;
    }

    public void setTable(TableContext table) {
        this.table = table;
    }

    // the name the table is referred by, or null
    public String getTableName() {
        return table == null ? null : table.getAlias();
    }

    @Override
    public SqlExpression getExpression() {
        return expression;
    }

    public void setExpression(SqlExpression expression) {
        this.expression = expression;
    }

    // a column defined by an expression is the select item "expression AS name"
    @Override
    public String getAlias() {
        return alias == null && expression != null ? name : alias;
    }

    @Override
    public TypedValue getValue() {
        return expression == null ? null : expression.getValue();
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        if (expression != null) {
            expression = visitor.rewriteNode(expression);
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        if (expression != null) {
            expression.toSql(out);
            return;
        }
        if (table != null) {
            table.writeReference(out);
            out.append(".");
        }
        out.appendName(name);
    }

    @Override
    int precedence() {
        return expression != null ? expression.precedence() : ATOM;
    }
}
