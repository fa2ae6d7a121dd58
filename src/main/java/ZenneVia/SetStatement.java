/*
 * Parses a MySQL SET statement into one of four shapes and writes it back as SQL. The constructor
 * picks the shape from the token after SET: NAMES, CHARACTER SET or CHARSET, a TRANSACTION form,
 * or else a comma-separated list of assignments. kind records the choice, and only that shape's
 * fields are filled. readVariable turns every assigned name into @name or @@SCOPE.name, so toSql
 * prints names exactly as stored. clone fills a fresh instance through the private constructor,
 * with a new characteristics list built from the old one and new Option objects that share their
 * values.
 */
package ZenneVia;

/**
 * MySQL SET: variable assignments, SET NAMES, SET CHARACTER SET and SET [scope] TRANSACTION.
 * Each assigned variable is named as @name (user variable) or @@SCOPE.name, the scope being GLOBAL,
 * SESSION (also for LOCAL, @@name and a bare name), PERSIST or PERSIST_ONLY.
 */
final class SetStatement extends QueryNode {
    /**
     * The scope words accepted before a variable name or TRANSACTION; scopeName folds LOCAL into
     * SESSION.
     */
    private static final String[] SCOPES = { "GLOBAL", "SESSION", "LOCAL", "PERSIST", "PERSIST_ONLY" };

    // NAMES, CHARACTER SET, TRANSACTION, or null for assignments
    private String kind;
    // NAMES / CHARACTER SET: the character set (DEFAULT when so written) and the NAMES ... COLLATE collation
    private String charset;
    private String collation;
    // TRANSACTION: the scope (null for the next transaction) and the characteristics
    private String scope;
    private ArgList<String> characteristics = new ArgList<String>();
    // the assignments: name and SqlExpression value
    private ArgList<Option> variables = new ArgList<Option>();

    /**
     * Only clone calls this; clone then sets every field itself.
     */
    private SetStatement(SqlDialect dialect) {
        super(dialect);
    }

    public SetStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        tokens.expect("SET");
        Token t = tokens.current();
        if (t.is("NAMES")) {
            tokens.next();
            kind = "NAMES";
            charset = readCharset(tokens);
            if (tokens.consumeIf("COLLATE")) {
                collation = readCharset(tokens);
            }
        } else if (t.is("CHARSET") || (t.is("CHARACTER") && tokens.lookAhead(1).is("SET"))) {
            // CHARACTER counts as this form only when SET follows, so a variable named CHARACTER
            // still falls through to the assignment branch; readPhrase consumes either spelling.
            tokens.readPhrase("CHARACTER SET", "CHARSET");
            kind = "CHARACTER SET";
            charset = readCharset(tokens);
        } else if (t.is("TRANSACTION") || (isScope(t) && tokens.lookAhead(1).is("TRANSACTION"))) {
            // The TRANSACTION lookahead on the scope test keeps SET GLOBAL x = 1 out of this
            // branch; when a scope word leads, next() consumes it before TRANSACTION is expected.
            scope = t.is("TRANSACTION") ? null : scopeName(tokens.next().text);
            tokens.expect("TRANSACTION");
            kind = "TRANSACTION";
            do {
                // Each characteristic is stored as the phrase text that matched, e.g. SET SESSION
                // TRANSACTION READ ONLY, ISOLATION LEVEL SERIALIZABLE gives scope SESSION and the
                // two characteristics in that order.
                String c = tokens.readPhrase("ISOLATION LEVEL REPEATABLE READ",
                        "ISOLATION LEVEL READ COMMITTED", "ISOLATION LEVEL READ UNCOMMITTED",
                        "ISOLATION LEVEL SERIALIZABLE", "READ WRITE", "READ ONLY");
                // readPhrase leaves the cursor in place when nothing matches, so the error names
                // the token that broke the list.
                if (c == null) {
                    throw tokens.error("unexpected " + tokens.current());
                }
                characteristics.add(c);
            } while (tokens.consumeIf(","));
        } else {
            // One context serves every value expression in the list.
            DialectContext context = new DialectContext(dialect);
            do {
                Option variable = new Option();
                variable.name = readVariable(tokens);
                tokens.expect("=");
                // ON does not go to ExpressionParser; it is stored as an upper-case string
                // literal.
                variable.value = tokens.current().is("ON")
                        ? new SqlLiteral(DataType.STRING, tokens.next().text.toUpperCase())
                        : ExpressionParser.parse(tokens, context);
                variables.add(variable);
            } while (tokens.consumeIf(","));
        }
    }

    /**
     * Only an Identifier token qualifies, so a quoted name such as `GLOBAL` is never taken as a
     * scope.
     */
    private static boolean isScope(Token t) {
        return t.type == TokenType.Identifier && StringUtils.isAnyOf(SCOPES, t.text, true);
    }

    private static String scopeName(String s) {
        return s.equalsIgnoreCase("LOCAL") ? "SESSION" : s.toUpperCase();
    }

    // a character set or collation: a name, a string or DEFAULT
    private static String readCharset(SqlTokenizer tokens) throws ProcedureException {
        Token t = tokens.current();
        if (!(t.isName() || t.type == TokenType.Str)) {
            throw tokens.error("expected a character set but found " + t);
        }
        tokens.next();
        return t.is("DEFAULT") ? "DEFAULT" : t.text;
    }

    // [scope] name, @name, @@name or @@scope.name, as @name or @@SCOPE.name
    private static String readVariable(SqlTokenizer tokens) throws ProcedureException {
        Token t = tokens.current();
        String scope = "SESSION";
        if (isScope(t) && tokens.lookAhead(1).isName()) {
            scope = scopeName(tokens.next().text);
        } else if (t.type == TokenType.Identifier && t.text.startsWith("@@")) {
            tokens.next();
            String name = t.text.substring(2);
            // The dot is tried only after the scope test passes, so @@global followed by = becomes
            // the SESSION variable @@SESSION.global and the = is left for expect.
            if (StringUtils.isAnyOf(SCOPES, name, true) && tokens.consumeIf(".")) {
                return "@@" + scopeName(name) + "." + QueryParser.parseName(tokens);
            }
            return "@@SESSION." + name;
        } else if (t.type == TokenType.Identifier && t.text.startsWith("@")) {
            // The tokenizer keeps the leading @ in the identifier text, so the name is returned as
            // it stands.
            return tokens.next().text;
        }
        return "@@" + scope + "." + QueryParser.parseName(tokens);
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("SET ");
        // TRANSACTION is tested before the generic kind branch because its content is in scope and
        // characteristics, not in charset.
        if ("TRANSACTION".equals(kind)) {
            out.append(scope != null ? scope + " " : "").append("TRANSACTION ").append(String.join(", ", characteristics));
        } else if (kind != null) {
            // NAMES and CHARACTER SET write kind as the keyword before the charset; only NAMES
            // ever sets collation.
            out.append(kind).append(" ");
            writeCharset(out, charset);
            if (collation != null) {
                out.append(" COLLATE ");
                writeCharset(out, collation);
            }
        } else {
            for (int i = 0; i < variables.size(); i++) {
                out.append(i > 0 ? ", " : "").append(variables.get(i).name).append(" = ");
                // Every stored value is a SqlExpression, the ON literal included, so the cast
                // holds for values read by the constructor.
                out.writeExpression((SqlExpression) variables.get(i).value);
            }
        }
    }

    private static void writeCharset(SqlWriter out, String name) {
        // DEFAULT stays a keyword; every other name goes through SqlWriter.quoteString.
        out.append(name.equals("DEFAULT") ? name : SqlWriter.quoteString(name));
    }

    @Override
    public Object clone() {
        SetStatement copy = new SetStatement(getDialect());
        copy.kind = kind;
        copy.charset = charset;
        copy.collation = collation;
        copy.scope = scope;
        copy.characteristics = new ArgList<String>(characteristics);
        // New Option objects let the copy's assignments be renamed or reassigned without touching
        // this statement, while the value expressions themselves stay shared.
        for (Option variable : variables) {
            Option v = new Option();
            v.name = variable.name;
            v.value = variable.value;
            copy.variables.add(v);
        }
        return copy;
    }
}
