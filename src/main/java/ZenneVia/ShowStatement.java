package ZenneVia;

/**
 * MySQL SHOW: SHOW [FULL | GLOBAL | SESSION ...] what [FOR account] [{FROM | IN} name]... [LIKE 'pattern' |
 * WHERE condition], e.g. SHOW DATABASES, SHOW FULL TABLES FROM db LIKE 'a%', SHOW COLUMNS FROM t FROM db,
 * SHOW GLOBAL VARIABLES WHERE ..., SHOW GRANTS FOR 'u'@'%'; and SHOW CREATE {TABLE | VIEW | ...} name.
 */
final class ShowStatement extends QueryNode {
    // what is shown, in upper case with its modifiers: TABLES, FULL COLUMNS, TABLE STATUS, CREATE TABLE
    private String kind;
    // SHOW COLUMNS / INDEX / CREATE ...: the table or object
    private TableContext table;
    // FROM / IN database
    private String database;
    // SHOW GRANTS FOR / SHOW CREATE USER: the account as 'user'@'host'
    private String account;
    private SqlLiteral like;
    private Condition where;

    private ShowStatement(SqlDialect dialect) {
        super(dialect);
    }

    public ShowStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        tokens.expect("SHOW");
        StringBuilder words = new StringBuilder();
        while (tokens.current().type == TokenType.Identifier && !isClause(tokens.current())) {
            boolean create = tokens.current().is("CREATE");
            words.append(words.length() > 0 ? " " : "").append(tokens.next().text.toUpperCase());
            if (create) {
                words.append(" ").append(QueryParser.parseName(tokens).toUpperCase());
                break;
            }
        }
        kind = words.toString();
        if (kind.isEmpty()) {
            throw tokens.error("unexpected " + tokens.current());
        }
        if (kind.equals("CREATE USER") || (kind.equals("GRANTS") && tokens.consumeIf("FOR"))) {
            NameListRule user = new NameListRule(tokens);
            user.parse();
            account = user.result();
        } else if (kind.startsWith("CREATE ")) {
            table = QueryParser.parseTableName(tokens);
        }
        boolean tableFirst = kind.endsWith("COLUMNS") || kind.endsWith("FIELDS") || kind.endsWith("INDEX")
                || kind.endsWith("INDEXES") || kind.endsWith("KEYS");
        while (tokens.consumeIf("FROM") || tokens.consumeIf("IN")) {
            if (tableFirst && table == null) {
                table = QueryParser.parseTableName(tokens);
            } else if (database == null) {
                database = QueryParser.parseName(tokens);
            } else {
                throw tokens.error("unexpected " + tokens.current());
            }
        }
        if (tableFirst && table == null) {
            throw tokens.error("expected FROM but found " + tokens.current());
        }
        if (tokens.consumeIf("LIKE")) {
            if (tokens.current().type != TokenType.Str) {
                throw tokens.error("expected a pattern but found " + tokens.current());
            }
            like = new SqlLiteral(DataType.STRING, tokens.next().text);
        } else if (tokens.consumeIf("WHERE")) {
            where = ExpressionParser.parseCondition(tokens, new DialectContext(dialect));
        }
    }

    private static boolean isClause(Token t) {
        return t.is("FROM") || t.is("IN") || t.is("LIKE") || t.is("WHERE") || t.is("FOR");
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("SHOW ").append(kind);
        if (account != null) {
            out.append(kind.equals("GRANTS") ? " FOR " : " ").append(account);
        }
        if (table != null) {
            out.append(kind.startsWith("CREATE ") ? " " : " FROM ");
            table.toSql(out);
        }
        if (database != null) {
            out.append(" FROM ").appendName(database);
        }
        if (like != null) {
            out.append(" LIKE ");
            out.writeExpression(like);
        } else if (where != null) {
            out.append(" WHERE ");
            out.writeExpression(where);
        }
    }

    @Override
    public Object clone() {
        ShowStatement copy = new ShowStatement(getDialect());
        copy.kind = kind;
        copy.table = table;
        copy.database = database;
        copy.account = account;
        copy.like = like;
        copy.where = where;
        return copy;
    }
}
