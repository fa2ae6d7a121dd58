/*
 * Parses statements by recursive descent over a SqlTokenizer. parse dispatches on the first token,
 * and a query goes through parseQuery, parseQueryTerm and parseSelect, with recursion back into
 * parseQuery for parenthesized terms and derived tables. Each method consumes the tokens of its
 * construct and leaves the cursor on the token after it, so the caller's next test sees what
 * follows. A FROM clause becomes a chain of TableContexts linked by JoinClauses. The
 * DialectContext is passed down to ExpressionParser for every expression.
 */
package ZenneVia;

/**
 * Parses statements: SELECT queries with their FROM chains, UNION, ORDER BY, LIMIT and OFFSET; INSERT,
 * UPSERT, UPDATE, DELETE and EXEC are parsed by their statement classes.
 */
final class QueryParser {

    private QueryParser() {
    }

    // parses the standard statement at the cursor
    static QueryNode parse(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        Token t = tokens.current();
        // A statement opening with a parenthesis is a parenthesized query, so it goes to
        // parseQuery as well.
        if (t.is("SELECT") || t.type == TokenType.Open) {
            return parseQuery(tokens, new DialectContext(dialect));
        } else if (t.is("INSERT")) {
            return new InsertStatement(tokens, dialect);
        } else if (t.is("UPSERT")) {
            return new UpsertStatement(tokens, dialect);
        } else if (t.is("UPDATE")) {
            return new UpdateStatement(tokens, dialect);
        } else if (t.is("DELETE")) {
            return new DeleteStatement(tokens, dialect);
        } else if (t.is("EXEC") || t.is("EXECUTE") || t.is("CALL")
                || (t.is("{") && tokens.lookAhead(1).is("call"))) {
            // EXEC, EXECUTE, CALL and the escape form "{ call" all reach ExecStatement; "call" is
            // checked one token ahead without being consumed.
            return new ExecStatement(tokens, dialect);
        }
        // Any other first token is an error that names the token.
        throw tokens.error("unexpected " + t);
    }

    // query [UNION [ALL] query]... [ORDER BY ...] [LIMIT ...] [OFFSET ...]
    static QueryBlock parseQuery(SqlTokenizer tokens, DialectContext context) throws Exception {
        QueryBlock query = parseQueryTerm(tokens, context);
        // UNION is left-associative: a UNION b UNION ALL c becomes ((a UNION b) UNION ALL c),
        // because each round wraps the query so far as the left side.
        while (tokens.consumeIf("UNION")) {
            SetOperationNode union = new SetOperationNode(query, context.getDialect());
            union.setOperator(tokens.consumeIf("ALL") ? SetOperator.UNION_ALL : SetOperator.UNION);
            union.setRight(parseQueryTerm(tokens, context));
            query = union;
        }
        // ORDER BY, LIMIT and OFFSET after a union apply to the whole union; a member needs
        // parentheses to have its own.
        parseOrderAndLimit(tokens, context, query);
        return query;
    }

    private static QueryBlock parseQueryTerm(SqlTokenizer tokens, DialectContext context) throws Exception {
        // A parenthesized term recurses into parseQuery, so it may hold its own unions, ORDER BY
        // and LIMIT.
        if (tokens.consumeIf("(")) {
            QueryBlock query = parseQuery(tokens, context);
            tokens.expect(")");
            return query;
        }
        return parseSelect(tokens, context);
    }

    private static SelectNode parseSelect(SqlTokenizer tokens, DialectContext context) throws Exception {
        tokens.expect("SELECT");
        SelectNode select = new SelectNode(context.getDialect());
        boolean distinct = tokens.consumeIf("DISTINCT");
        if (!distinct) {
            // ALL is the default and is consumed and dropped, so only the distinct flag survives.
            tokens.consumeIf("ALL");
        }
        ArgList<SqlExpression> items = new ArgList<SqlExpression>();
        // At least one item is required, and items are comma separated.
        do {
            items.add(parseSelectItem(tokens, context));
        } while (tokens.consumeIf(","));
        select.setSelectItems(items);
        // FROM is optional, so SELECT 1 parses with no table.
        if (tokens.consumeIf("FROM")) {
            select.setTable(parseTableList(tokens, context));
        }
        if (tokens.consumeIf("WHERE")) {
            select.setWhere(ExpressionParser.parseCondition(tokens, context));
        }
        // An empty list is handed on when there is no GROUP BY, so setGroupBy never receives null.
        ArgList<SqlExpression> groupBy = new ArgList<SqlExpression>();
        if (tokens.consumeIf("GROUP")) {
            tokens.expect("BY");
            groupBy = ExpressionParser.parseList(tokens, context);
        }
        // The distinct flag reaches the SelectNode only through this call.
        select.setGroupBy(groupBy, distinct);
        if (tokens.consumeIf("HAVING")) {
            select.setHaving(ExpressionParser.parseCondition(tokens, context));
        }
        return select;
    }

    // an expression with its alias: aliased columns, functions and subqueries keep it, a literal becomes an
    // AliasedLiteral, anything else a NamedFunction
    private static SqlExpression parseSelectItem(SqlTokenizer tokens, DialectContext context) throws Exception {
        SqlExpression e = ExpressionParser.parse(tokens, context);
        String alias = parseAlias(tokens);
        if (alias == null) {
            return e;
        }
        // This check comes before the wrapping below, so an aliased SelectItem is never wrapped.
        if (e instanceof SelectItem) {
            throw tokens.error("unexpected alias " + alias);
        }
        if (e instanceof ColumnRef || e instanceof FunctionCall || e instanceof SubqueryExpression) {
            e.setAlias(alias);
            return e;
        }
        // A parameter is a SqlLiteral too, but it is excluded here and ends up wrapped in a
        // NamedFunction.
        if (e instanceof SqlLiteral && !((SqlLiteral) e).isParameter()) {
            return new AliasedLiteral(alias, (SqlLiteral) e);
        }
        return new NamedFunction(alias, e);
    }

    // [AS] alias, or null
    private static String parseAlias(SqlTokenizer tokens) throws Exception {
        if (tokens.consumeIf("AS")) {
            return parseName(tokens);
        }
        Token t = tokens.current();
        // Without AS, an unquoted identifier is an alias only when it is not reserved and does not
        // start with @, so in SELECT a FROM t the FROM is not taken; a quoted identifier is always
        // taken.
        if (t.type == TokenType.QuotedIdentifier
                || (t.type == TokenType.Identifier && !SqlTokenizer.isReserved(t.text) && !t.text.startsWith("@"))) {
            return tokens.next().text;
        }
        return null;
    }

    // a name, quoted or not
    static String parseName(SqlTokenizer tokens) throws ProcedureException {
        Token t = tokens.current();
        // A quoted identifier may be a reserved word, but an unquoted one may not.
        if (!t.isName() || (t.type == TokenType.Identifier && SqlTokenizer.isReserved(t.text))) {
            throw tokens.error("expected a name but found " + t);
        }
        return tokens.next().text;
    }

    // (name, ...)
    static ArgList<String> parseNameList(SqlTokenizer tokens) throws ProcedureException {
        ArgList<String> names = new ArgList<String>();
        tokens.expect("(");
        do {
            names.add(parseName(tokens));
        } while (tokens.consumeIf(","));
        tokens.expect(")");
        return names;
    }

    // [[catalog.]schema.]name
    static TableContext parseTableName(SqlTokenizer tokens) throws ProcedureException {
        // The name read last sits in the final slot, and each dot shifts the parts left: a.b.c
        // gives catalog a, schema b, name c, and a.b gives schema a, name b. After three parts a
        // further dot is left for the caller.
        String[] parts = new String[] { null, null, parseName(tokens) };
        int count = 1;
        while (count < 3 && tokens.consumeIf(".")) {
            parts[0] = parts[1];
            parts[1] = parts[2];
            parts[2] = parseName(tokens);
            count++;
        }
        return TableContext.builder(parts[0], parts[1], parts[2]).build();
    }

    // a table followed by comma joins and joins, as a chain
    private static TableContext parseTableList(SqlTokenizer tokens, DialectContext context) throws Exception {
        TableContext head = parseTableRef(tokens, context);
        // last is the tail of the chain, and each new table becomes the join of the one before, so
        // t1, t2 JOIN t3 links t1 to t2 to t3.
        TableContext last = head;
        while (true) {
            JoinType type = parseJoinType(tokens);
            if (type == null) {
                return head;
            }
            TableContext table = parseTableRef(tokens, context);
            Condition on = null;
            ArgList<String> using = null;
            // Comma, CROSS and NATURAL joins take no condition. For the others, ON and USING are
            // both optional, so JOIN t with neither gives a join with no condition.
            if (type != JoinType.COMMA && type != JoinType.CROSS && type != JoinType.NATURAL) {
                if (tokens.consumeIf("ON")) {
                    on = ExpressionParser.parseCondition(tokens, context);
                } else if (tokens.consumeIf("USING")) {
                    using = parseNameList(tokens);
                }
            }
            JoinClause join = new JoinClause(type, table, on, using, null);
            last.setJoin(join);
            last = table;
        }
    }

    // consumes a join operator and returns its type, or null when none follows
    private static JoinType parseJoinType(SqlTokenizer tokens) throws Exception {
        JoinType type;
        // A comma has no JOIN keyword, so it returns before the expect below.
        if (tokens.consumeIf(",")) {
            return JoinType.COMMA;
        } else if (tokens.consumeIf("NATURAL")) {
            tokens.consumeIf("INNER");
            type = JoinType.NATURAL;
        } else if (tokens.consumeIf("INNER") || tokens.current().is("JOIN")) {
            type = JoinType.INNER;
        } else if (tokens.consumeIf("CROSS")) {
            type = JoinType.CROSS;
        } else if (tokens.current().is("LEFT") || tokens.current().is("RIGHT") || tokens.current().is("FULL")) {
            // The keyword itself, upper-cased, names the JoinType constant; OUTER may follow and
            // is skipped.
            type = JoinType.valueOf(tokens.next().text.toUpperCase());
            tokens.consumeIf("OUTER");
        } else {
            return null;
        }
        tokens.expect("JOIN");
        return type;
    }

    // a table name or a derived table, with its alias
    private static TableContext parseTableRef(SqlTokenizer tokens, DialectContext context) throws Exception {
        if (tokens.consumeIf("(")) {
            QueryBlock query = parseQuery(tokens, context);
            tokens.expect(")");
            // The alias may be null, and a column list in parentheses may follow it.
            TableContext.Builder derived = TableContext.fromNode(query).alias(parseAlias(tokens));
            if (tokens.current().type == TokenType.Open) {
                derived.columns(parseNameList(tokens));
            }
            return derived.build();
        }
        TableContext named = parseTableName(tokens);
        TableContext.Builder table = TableContext.builder(named.getCatalog(), named.getSchema(), named.getName())
                .alias(parseAlias(tokens));
        // The token after WITH must be an opening parenthesis, so a WITH that starts something
        // else is left unconsumed.
        if (tokens.current().is("WITH") && tokens.lookAhead(1).type == TokenType.Open) {
            tokens.next();
            table.hints(parseNameList(tokens));
        }
        return table.build();
    }

    private static void parseOrderAndLimit(SqlTokenizer tokens, DialectContext context, QueryBlock query)
            throws Exception {
        if (tokens.consumeIf("ORDER")) {
            tokens.expect("BY");
            ArgList<OrderByItem> items = new ArgList<OrderByItem>();
            do {
                SqlExpression e = ExpressionParser.parse(tokens, context);
                // DESC is recorded, while ASC is consumed and forgotten because ascending is the
                // default.
                boolean descending = tokens.consumeIf("DESC");
                if (!descending) {
                    tokens.consumeIf("ASC");
                }
                items.add(new OrderByItem(e, descending));
            } while (tokens.consumeIf(","));
            query.setOrderBy(items);
        }
        if (tokens.consumeIf("LIMIT")) {
            SqlExpression limit = ExpressionParser.parseAdditive(tokens, context);
            // LIMIT a, b puts the offset first: LIMIT 10, 5 sets offset 10 and limit 5.
            if (tokens.consumeIf(",")) {
                query.setOffset(limit);
                limit = ExpressionParser.parseAdditive(tokens, context);
            }
            query.setLimit(limit);
        }
        // An OFFSET clause here replaces any offset set by the LIMIT a, b form.
        if (tokens.consumeIf("OFFSET")) {
            query.setOffset(ExpressionParser.parseAdditive(tokens, context));
        }
    }
}
