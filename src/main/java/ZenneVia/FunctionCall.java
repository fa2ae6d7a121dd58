/*
 * Holds one function call node, with its name, arguments, optional alias and a modifier keyword,
 * and writes itself back as SQL. A visitor reaches only the arguments, and toSql turns the
 * parser's DISTINCT and EXTRACT encodings back into SQL syntax.
 */
package ZenneVia;

/**
 * A function call NAME(args). COUNT(DISTINCT x) is COUNT with the argument DISTINCT(x);
 * EXTRACT(unit FROM x) is EXTRACT('unit', x).
 */
public class FunctionCall extends SqlExpression {
    private String name;
    private ArgList<SqlExpression> arguments;
    // a keyword written before the arguments, e.g. ALL in COUNT(ALL x); null when none
    private String modifiers;

    public FunctionCall(String name, ArgList<SqlExpression> arguments) {
        this(name, null, arguments, null);
    }

    public FunctionCall(String name, ArgList<SqlExpression> arguments, String modifiers) {
        this(name, null, arguments, modifiers);
    }

    public FunctionCall(String name, String alias, ArgList<SqlExpression> arguments) {
        this(name, alias, arguments, null);
    }

    public FunctionCall(String name, String alias, ArgList<SqlExpression> arguments, String modifiers) {
        this.name = name;
        this.alias = alias;
        // A null argument list is replaced by an empty one, so getArguments never returns null.
        this.arguments = arguments != null ? arguments : new ArgList<SqlExpression>();
        this.modifiers = modifiers;
    }

    @Override
    public String getName() {
        return name;
    }

    public ArgList<SqlExpression> getArguments() {
        return arguments;
    }

    public String getModifiers() {
        return modifiers;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        visitor.rewriteAll(arguments);
    }

    @Override
    public void toSql(SqlWriter out) {
        // The DISTINCT pseudo-call prints its arguments without a name or parentheses, so
        // COUNT(DISTINCT(a, b)) is written COUNT(DISTINCT a, b).
        if (name.equalsIgnoreCase("DISTINCT")) {
            out.append("DISTINCT ");
            out.writeList(arguments);
            return;
        }
        out.append(name).append("(");
        if (modifiers != null) {
            out.append(modifiers).append(" ");
        }
        SqlExpression unit = arguments.size() == 2 ? arguments.get(0) : null;
        // FROM form is used only when there are exactly two arguments and the first is a
        // non-parameter STRING literal: EXTRACT('YEAR', d) prints EXTRACT(YEAR FROM d), and any
        // other shape prints as a comma list.
        if (name.equalsIgnoreCase("EXTRACT") && unit instanceof SqlLiteral && !((SqlLiteral) unit).isParameter()
                && unit.getValue().getDataType() == DataType.STRING) {
            out.append(unit.getValue().asString("")).append(" FROM ");
            out.writeExpression(arguments.get(1));
        } else {
            out.writeList(arguments);
        }
        out.append(")");
    }
}
