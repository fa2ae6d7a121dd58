/*
 * Builds an expression tree from the token stream by recursive descent, with one method per
 * precedence level: OR, then AND, then NOT, then comparisons and SQL predicates, then additive and
 * multiplicative arithmetic, then unary signs and primary operands. Each level takes its operands
 * from the next one, so lower levels bind tighter and a chain of one level folds to the left.
 * Every method reads and advances the shared SqlTokenizer cursor and leaves it on the first token
 * it did not use. Subqueries are handed to QueryParser, and the DialectContext supplies dialect
 * syntax and numbers the ? parameters.
 */
package ZenneVia;

/**
 * Parses expressions and conditions: OR, AND, NOT, comparisons, LIKE, IN, IS [NOT] NULL, BETWEEN, EXISTS,
 * arithmetic, literals, parameters, columns, function calls and subqueries.
 */
public final class ExpressionParser {

    private ExpressionParser() {
    }

    // parses an expression or condition at the cursor
    public static SqlExpression parse(SqlTokenizer tokens, DialectContext context) throws Exception {
        // Each OR operand is a whole AND chain, so a = 1 OR b = 2 AND c = 3 becomes Or(a = 1,
        // And(b = 2, c = 3)).
        SqlExpression left = parseAnd(tokens, context);
        while (tokens.consumeIf("OR")) {
            left = new BinaryCondition(left, LogicalOperator.Or, parseAnd(tokens, context));
        }
        return left;
    }

    // parses a condition: WHERE, HAVING, ON
    static Condition parseCondition(SqlTokenizer tokens, DialectContext context) throws Exception {
        // The start token is kept before parsing so that the error points at where the expression
        // began, not at where parsing stopped.
        Token start = tokens.current();
        SqlExpression e = parse(tokens, context);
        if (!(e instanceof Condition)) {
            throw SqlTokenizer.lexError("a condition is expected", start.offset);
        }
        return (Condition) e;
    }

    // parses expressions separated by commas
    static ArgList<SqlExpression> parseList(SqlTokenizer tokens, DialectContext context) throws Exception {
        ArgList<SqlExpression> list = new ArgList<SqlExpression>();
        // The do-while means the list always holds at least one expression; a, b, c gives three.
        do {
            list.add(parse(tokens, context));
        } while (tokens.consumeIf(","));
        return list;
    }

    private static SqlExpression parseAnd(SqlTokenizer tokens, DialectContext context) throws Exception {
        SqlExpression left = parseNot(tokens, context);
        while (tokens.consumeIf("AND")) {
            left = new BinaryCondition(left, LogicalOperator.And, parseNot(tokens, context));
        }
        return left;
    }

    private static SqlExpression parseNot(SqlTokenizer tokens, DialectContext context) throws Exception {
        // NOT recurses into itself, so NOT NOT x nests two NotConditions, and NOT a = 1 is Not(a =
        // 1).
        if (tokens.consumeIf("NOT")) {
            return new NotCondition(parseNot(tokens, context));
        }
        return parsePredicate(tokens, context);
    }

    private static SqlExpression parsePredicate(SqlTokenizer tokens, DialectContext context) throws Exception {
        // The parentheses around the EXISTS query are optional, and a closing one is expected only
        // when an opening one was consumed.
        if (tokens.consumeIf("EXISTS")) {
            boolean open = tokens.consumeIf("(");
            QueryBlock query = QueryParser.parseQuery(tokens, context);
            if (open) {
                tokens.expect(")");
            }
            return new ExistsExpression(query);
        }
        SqlExpression left = parseAdditive(tokens, context);
        // t is kept because the NOT LIKE/IN/BETWEEN check below still needs it when neither a
        // comparison operator nor IS follows.
        Token t = tokens.current();
        ComparisonOperator op = t.type == TokenType.Operator ? ComparisonOperator.fromSymbol(t.text) : null;
        if (op != null) {
            tokens.next();
            Token q = tokens.current();
            // ANY, ALL or SOME is a quantifier only when it is directly followed by an opening
            // parenthesis; otherwise it is parsed as an ordinary right operand.
            if ((q.is("ANY") || q.is("ALL") || q.is("SOME")) && tokens.lookAhead(1).type == TokenType.Open) {
                tokens.next();
                // The parenthesis is consumed here because parseSubquery starts past it and
                // consumes the closing one itself.
                tokens.expect("(");
                SqlExpression rows = parseSubquery(tokens, context, SubqueryExpression.LIST);
                return new ComparisonCondition(left, op, q.text.toUpperCase(), rows, null);
            }
            return new ComparisonCondition(left, op, null, parseAdditive(tokens, context), null);
        }
        if (tokens.consumeIf("IS")) {
            boolean not = tokens.consumeIf("NOT");
            tokens.expect("NULL");
            return new ComparisonCondition(left, not ? ComparisonOperator.IS_NOT_NULL : ComparisonOperator.IS_NULL,
                    null, null, null);
        }
        // A NOT after the left operand negates only LIKE, IN or BETWEEN; lookahead leaves any
        // other NOT in the stream for the caller.
        boolean not = t.is("NOT") && (tokens.lookAhead(1).is("LIKE") || tokens.lookAhead(1).is("IN")
                || tokens.lookAhead(1).is("BETWEEN"));
        if (not) {
            tokens.next();
        }
        if (tokens.consumeIf("LIKE")) {
            SqlExpression pattern = parseAdditive(tokens, context);
            SqlExpression escape = tokens.consumeIf("ESCAPE") ? parseAdditive(tokens, context) : null;
            return new ComparisonCondition(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, null,
                    pattern, escape);
        }
        if (tokens.consumeIf("IN")) {
            tokens.expect("(");
            SqlExpression values;
            // A SELECT right after the parenthesis makes a subquery, which closes its own
            // parenthesis; otherwise x IN (1, 2) stores an ArrayExpression of the two literals.
            if (tokens.current().is("SELECT")) {
                values = parseSubquery(tokens, context, SubqueryExpression.LIST);
            } else {
                values = new ArrayExpression(parseList(tokens, context).toArray(new SqlExpression[0]));
                tokens.expect(")");
            }
            return new ComparisonCondition(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, null,
                    values, null);
        }
        if (tokens.consumeIf("BETWEEN")) {
            // The bounds are parsed at the additive level, so the AND between them is taken by
            // expect and never reaches parseAnd: x BETWEEN 1 AND 5 AND y stores [1, 5] and leaves
            // AND y to the caller.
            SqlExpression low = parseAdditive(tokens, context);
            tokens.expect("AND");
            SqlExpression high = parseAdditive(tokens, context);
            return new ComparisonCondition(left, not ? ComparisonOperator.NOT_BETWEEN : ComparisonOperator.BETWEEN,
                    null, new ArrayExpression(new SqlExpression[] { low, high }), null);
        }
        return left;
    }

    // parses + - || operations
    static SqlExpression parseAdditive(SqlTokenizer tokens, DialectContext context) throws Exception {
        SqlExpression left = parseMultiplicative(tokens, context);
        // Only operators whose precedence() is 5 are taken; any other operator, such as a
        // comparison, ends the loop and is left for parsePredicate, and a - b - c folds to (a - b)
        // - c.
        while (tokens.current().type == TokenType.Operator) {
            Operator op = Operator.fromSymbol(tokens.current().text);
            if (op == null || op.precedence() != 5) {
                break;
            }
            tokens.next();
            left = new BinaryExpression(op, left, parseMultiplicative(tokens, context));
        }
        return left;
    }

    private static SqlExpression parseMultiplicative(SqlTokenizer tokens, DialectContext context) throws Exception {
        SqlExpression left = parseUnary(tokens, context);
        while (tokens.current().type == TokenType.Operator) {
            Operator op = Operator.fromSymbol(tokens.current().text);
            // Precedence 6 binds tighter because parseAdditive takes its operands from here, so a
            // + b * c is a + (b * c).
            if (op == null || op.precedence() != 6) {
                break;
            }
            tokens.next();
            left = new BinaryExpression(op, left, parseUnary(tokens, context));
        }
        return left;
    }

    // a negative number is a literal; -x is NEGATE(x)
    private static SqlExpression parseUnary(SqlTokenizer tokens, DialectContext context) throws Exception {
        if (tokens.consumeIf("-")) {
            // A minus directly before a number is folded into the literal text, so -5 is the
            // literal "-5"; otherwise it becomes NEGATE, and - -5 gives NEGATE(-5).
            if (tokens.current().type == TokenType.Number) {
                return new SqlLiteral(DataType.NUMBER, "-" + tokens.next().text);
            }
            ArgList<SqlExpression> args = new ArgList<SqlExpression>();
            args.add(parseUnary(tokens, context));
            return new FunctionCall("NEGATE", args);
        }
        if (tokens.consumeIf("+")) {
            return parseUnary(tokens, context);
        }
        return parsePrimary(tokens, context);
    }

    private static SqlExpression parsePrimary(SqlTokenizer tokens, DialectContext context) throws Exception {
        // The dialect is asked first, so it can claim any token before the built-in rules; null
        // means it did not.
        SqlExpression custom = context.getDialect().parseCustomExpression(tokens);
        if (custom != null) {
            return custom;
        }
        Token t = tokens.current();
        switch (t.type) {
            case Number:
                tokens.next();
                return new SqlLiteral(DataType.NUMBER, t.text);
            case Str:
                tokens.next();
                return new SqlLiteral(DataType.STRING, t.text);
            case Open:
                tokens.next();
                // A parenthesis that opens a SELECT is a scalar subquery; any other parenthesised
                // expression is returned without a wrapper node.
                if (tokens.current().is("SELECT")) {
                    return parseSubquery(tokens, context, SubqueryExpression.SCALAR);
                }
                SqlExpression inner = parse(tokens, context);
                tokens.expect(")");
                return inner;
            case QuotedIdentifier:
                return parseColumn(tokens);
            case Identifier:
                break;
            default:
                if (t.is("?")) {
                    tokens.next();
                    // Each ? takes the next index from the context, so parameters are numbered in
                    // the order they are parsed.
                    return SqlLiteral.parameter("?", context.nextParameterIndex());
                }
                if (t.is("*")) {
                    tokens.next();
                    return new SelectItem(null);
                }
                if (t.is("{")) {
                    return parseEscape(tokens, context);
                }
                throw tokens.error("unexpected " + t);
        }
        // This check comes before NULL, TRUE and FALSE, so any identifier followed by ( is parsed
        // as a function call.
        if (tokens.lookAhead(1).type == TokenType.Open) {
            return parseFunction(tokens, context);
        }
        if (t.text.startsWith("@")) {
            tokens.next();
            // A name beginning with @ is a named parameter and gets index -1 instead of a number
            // from the context.
            return SqlLiteral.parameter(t.text, -1);
        }
        if (t.is("NULL")) {
            tokens.next();
            return new SqlLiteral(DataType.NULL, null);
        }
        if (t.is("TRUE") || t.is("FALSE")) {
            tokens.next();
            return new SqlLiteral(DataType.BOOLEAN, t.text.toUpperCase());
        }
        // A reserved word cannot start an operand, so it is rejected here instead of being read as
        // a column name.
        if (SqlTokenizer.isReserved(t.text)) {
            throw tokens.error("unexpected " + t);
        }
        return parseColumn(tokens);
    }

    // [[schema.]table.]column or [table.]*
    private static SqlExpression parseColumn(SqlTokenizer tokens) throws Exception {
        ArgList<String> parts = new ArgList<String>();
        parts.add(tokens.next().text);
        while (tokens.current().is(".")) {
            tokens.next();
            // A * after a dot ends the name: t.* gives a select item qualified by every part read
            // so far.
            if (tokens.consumeIf("*")) {
                return new SelectItem(qualifier(parts, parts.size()));
            }
            parts.add(QueryParser.parseName(tokens));
        }
        String column = parts.get(parts.size() - 1);
        return new ColumnRef(parts.size() > 1 ? qualifier(parts, parts.size() - 1) : null, column);
    }

    private static TableContext qualifier(ArgList<String> parts, int count) {
        // Of the first count parts, the last becomes the third builder argument, the one before it
        // the second and the one before that the first; s.t.c uses count 2 and builds (null, s,
        // t).
        return TableContext.builder(count > 2 ? parts.get(count - 3) : null, count > 1 ? parts.get(count - 2) : null,
                parts.get(count - 1)).build();
    }

    // NAME(args) with the name in upper case, NAME(DISTINCT args), NAME(ALL args), EXTRACT(unit FROM x)
    private static SqlExpression parseFunction(SqlTokenizer tokens, DialectContext context) throws Exception {
        // The name is upper-cased, so every call built here carries an upper-case name.
        String name = tokens.next().text.toUpperCase();
        tokens.expect("(");
        ArgList<SqlExpression> args = new ArgList<SqlExpression>();
        String modifiers = null;
        if (tokens.consumeIf(")")) {
            return new FunctionCall(name, args);
        }
        // EXTRACT(YEAR FROM d) becomes EXTRACT('YEAR', d); the FROM lookahead keeps an ordinary
        // EXTRACT(x, y) on the list path.
        if (name.equalsIgnoreCase("EXTRACT") && tokens.current().type == TokenType.Identifier
                && tokens.lookAhead(1).is("FROM")) {
            args.add(new SqlLiteral(DataType.STRING, tokens.next().text.toUpperCase()));
            tokens.expect("FROM");
            args.add(parse(tokens, context));
        } else if (tokens.consumeIf("DISTINCT")) {
            // DISTINCT wraps the whole list in one call, so COUNT(DISTINCT a, b) has the single
            // argument DISTINCT(a, b).
            args.add(new FunctionCall("DISTINCT", parseList(tokens, context)));
        } else {
            if (tokens.consumeIf("ALL")) {
                modifiers = "ALL";
            }
            args = parseList(tokens, context);
        }
        tokens.expect(")");
        return new FunctionCall(name, args, modifiers);
    }

    // the rest of (SELECT ...) after its opening parenthesis
    private static SqlExpression parseSubquery(SqlTokenizer tokens, DialectContext context, String kind)
            throws Exception {
        // The cursor must already be past the opening parenthesis; kind tells whether the subquery
        // yields a list or a single value.
        QueryBlock query = QueryParser.parseQuery(tokens, context);
        tokens.expect(")");
        return new SubqueryExpression(kind, null, new SubqueryValue(query));
    }

    // ODBC escapes: {d '...'}, {t '...'}, {ts '...'} and {fn f(...)}
    private static SqlExpression parseEscape(SqlTokenizer tokens, DialectContext context) throws Exception {
        tokens.expect("{");
        SqlExpression e;
        // {fn f(...)} parses the call through parsePrimary; the closing brace is checked after
        // either branch.
        if (tokens.consumeIf("fn")) {
            e = parsePrimary(tokens, context);
        } else if (tokens.current().is("d") || tokens.current().is("t") || tokens.current().is("ts")) {
            tokens.next();
            if (tokens.current().type != TokenType.Str) {
                throw tokens.error("expected a date or time string but found " + tokens.current());
            }
            // The text is kept unparsed in a DATETIME literal, whichever of d, t or ts introduced
            // it.
            e = new SqlLiteral(DataType.DATETIME, tokens.next().text);
        } else {
            throw tokens.error("unexpected " + tokens.current());
        }
        tokens.expect("}");
        return e;
    }
}
