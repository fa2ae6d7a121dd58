package ZenneVia;

/**
 * A literal value, or a parameter (? or @name) whose value is bound later.
 */
public class SqlLiteral extends SqlExpression {
    private TypedValue value;
    // "?" or "@name" for a parameter, null for a literal
    private String parameterName;
    // the position of a ? among the statement's ? parameters, -1 otherwise
    private int parameterIndex = -1;

    public SqlLiteral(DataType type, String text) {
        this(new TypedValue(type, text));
    }

    public SqlLiteral(TypedValue value) {
        this.value = value;
    }

    // a parameter; index is its position among the ? parameters, -1 for a named one
    static SqlLiteral parameter(String name, int index) {
        SqlLiteral p = new SqlLiteral(null);
        p.parameterName = name;
        p.parameterIndex = index;
        return p;
    }

    public boolean isParameter() {
        return parameterName != null;
    }

    @Override
    public String getName() {
        return parameterName;
    }

    public int getParameterIndex() {
        return parameterIndex;
    }

    // the literal value, or the value bound to a parameter (null until bound)
    @Override
    public TypedValue getValue() {
        return value;
    }

    public void setValue(TypedValue value) {
        this.value = value;
    }

    @Override
    public void toSql(SqlWriter out) {
        out.writeLiteral(this);
    }
}
