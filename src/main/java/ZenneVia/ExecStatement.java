/*
 * Parses a procedure call into a name and a parameter list, and writes it back in EXEC form. The
 * constructor takes an optional opening brace and skips the call keyword. It then reads the name
 * and the parameters, which are either in parentheses or run to the end, a semicolon or a closing
 * brace. One DialectContext is shared by all the values.
 */
package ZenneVia;

/**
 * A procedure call: EXEC|EXECUTE name [@]p = value, ... or positional values, CALL name(values) and
 * {call name(values)}. Each parameter is a ColumnRef named after the parameter (no name when positional)
 * whose expression is the value.
 */
public class ExecStatement extends QueryNode {
    private String name;
    private ArgList<ColumnRef> parameters = new ArgList<ColumnRef>();

    public ExecStatement(SqlDialect dialect) {
        super(dialect);
    }

    public ExecStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        // A single context, so ? placeholders are numbered in order across all the values of the
        // call.
        DialectContext context = new DialectContext(dialect);
        boolean escape = tokens.consumeIf("{");
        // Skips the EXEC, EXECUTE or CALL keyword.
        tokens.next();
        name = QueryParser.parseName(tokens);
        // Empty parentheses leave the parameter list empty.
        if (tokens.consumeIf("(")) {
            if (!tokens.consumeIf(")")) {
                parseParameters(tokens, context);
                tokens.expect(")");
            }
        } else if (!tokens.isAtEnd() && !tokens.current().is(";") && !tokens.current().is("}")) {
            parseParameters(tokens, context);
        }
        if (escape) {
            tokens.expect("}");
        }
    }

    private void parseParameters(SqlTokenizer tokens, DialectContext context) throws Exception {
        do {
            String parameter = null;
            // A name followed by = makes a named parameter; the leading @ is dropped, so @id = 5
            // and id = 5 both name id.
            if (tokens.current().isName() && tokens.lookAhead(1).is("=")) {
                parameter = tokens.next().text;
                if (parameter.startsWith("@")) {
                    parameter = parameter.substring(1);
                }
                tokens.next();
            }
            parameters.add(new ColumnRef(parameter, ExpressionParser.parse(tokens, context)));
        } while (tokens.consumeIf(","));
    }

    // the procedure name
    public String getName() {
        return name;
    }

    public ArgList<ColumnRef> getParameters() {
        return parameters;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        for (ColumnRef p : parameters) {
            p.accept(visitor);
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        // EXEC is written whatever form was parsed, so {call p(1)} comes out as EXEC p 1.
        out.append("EXEC ").appendName(name);
        for (int i = 0; i < parameters.size(); i++) {
            ColumnRef p = parameters.get(i);
            out.append(i > 0 ? ", " : " ");
            if (p.getName() != null) {
                // Simple names are written with @; other names go through appendName.
                if (SqlWriter.isSimpleName(p.getName())) {
                    out.append("@").append(p.getName());
                } else {
                    out.appendName(p.getName());
                }
                out.append(" = ");
            }
            out.writeExpression(p.getExpression());
        }
    }

    @Override
    public Object clone() {
        ExecStatement copy = new ExecStatement(getDialect());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(QueryNode node) {
        super.copyFrom(node);
        name = ((ExecStatement) node).name;
        parameters = new ArgList<ColumnRef>(((ExecStatement) node).parameters);
    }
}
