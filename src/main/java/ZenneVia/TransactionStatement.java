package ZenneVia;

/**
 * MySQL transaction and locking statements; MysqlDialect has already read the leading keyword(s):
 * START TRANSACTION [WITH CONSISTENT SNAPSHOT | READ WRITE | READ ONLY [, ...]], BEGIN [WORK], END [WORK],
 * COMMIT / ROLLBACK [WORK] [AND [NO] CHAIN] [[NO] RELEASE], ROLLBACK [WORK] TO [SAVEPOINT] name,
 * LOCK TABLES table [[AS] alias] {READ [LOCAL] | [LOW_PRIORITY] WRITE} [, ...], LOCK INSTANCE FOR BACKUP,
 * UNLOCK TABLES | INSTANCE.
 */
final class TransactionStatement extends QueryNode {
    // START TRANSACTION, BEGIN, END, COMMIT, ROLLBACK, LOCK or UNLOCK
    private String kind;
    // the option phrases as written after the keyword, e.g. WORK, AND NO CHAIN, READ ONLY, TABLES
    private ArgList<String> options = new ArgList<String>();
    // ROLLBACK TO SAVEPOINT name
    private String savepoint;
    // LOCK TABLES: the tables with their lock types
    private ArgList<TableContext> tables = new ArgList<TableContext>();
    private ArgList<String> lockTypes = new ArgList<String>();

    private TransactionStatement(SqlDialect dialect) {
        super(dialect);
    }

    public TransactionStatement(SqlTokenizer tokens, SqlDialect dialect) throws Exception {
        super(dialect);
        Token keyword = tokens.lookAhead(-1);
        kind = keyword.text.toUpperCase();
        if (keyword.is("TRANSACTION") && tokens.lookAhead(-2).is("START")) {
            kind = "START TRANSACTION";
            String[] characteristics = { "WITH CONSISTENT SNAPSHOT", "READ WRITE", "READ ONLY" };
            addOption(tokens.readPhrase(characteristics));
            while (!options.isEmpty() && tokens.consumeIf(",")) {
                String phrase = tokens.readPhrase(characteristics);
                if (phrase == null) {
                    throw tokens.error("unexpected " + tokens.current());
                }
                options.add(phrase);
            }
        } else if (kind.equals("BEGIN") || kind.equals("END")) {
            addOption(tokens.readPhrase("WORK"));
        } else if (kind.equals("COMMIT") || kind.equals("ROLLBACK")) {
            addOption(tokens.readPhrase("WORK"));
            if (kind.equals("ROLLBACK") && tokens.consumeIf("TO")) {
                tokens.consumeIf("SAVEPOINT");
                savepoint = QueryParser.parseName(tokens);
            } else {
                addOption(tokens.readPhrase("AND NO CHAIN", "AND CHAIN"));
                addOption(tokens.readPhrase("NO RELEASE", "RELEASE"));
            }
        } else if (kind.equals("LOCK")) {
            addOption(tokens.readPhrase("TABLES", "TABLE", "INSTANCE FOR BACKUP"));
            if (options.isEmpty()) {
                throw tokens.error("expected TABLES but found " + tokens.current());
            }
            if (!options.get(0).equals("INSTANCE FOR BACKUP")) {
                parseLocks(tokens);
            }
        } else if (kind.equals("UNLOCK")) {
            addOption(tokens.readPhrase("TABLES", "TABLE", "INSTANCE"));
            if (options.isEmpty()) {
                throw tokens.error("expected TABLES but found " + tokens.current());
            }
        } else {
            throw tokens.error("unexpected " + keyword);
        }
    }

    // table [[AS] alias] lock_type [, ...]
    private void parseLocks(SqlTokenizer tokens) throws Exception {
        do {
            TableContext table = QueryParser.parseTableName(tokens);
            if (tokens.consumeIf("AS") || !(tokens.current().is("READ") || tokens.current().is("WRITE")
                    || tokens.current().is("LOW_PRIORITY"))) {
                table = TableContext.builder(table.getCatalog(), table.getSchema(), table.getName())
                        .alias(QueryParser.parseName(tokens)).build();
            }
            String lockType = tokens.readPhrase("READ LOCAL", "READ", "LOW_PRIORITY WRITE", "WRITE");
            if (lockType == null) {
                throw tokens.error("expected READ or WRITE but found " + tokens.current());
            }
            tables.add(table);
            lockTypes.add(lockType);
        } while (tokens.consumeIf(","));
    }

    private void addOption(String phrase) {
        if (phrase != null) {
            options.add(phrase);
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append(kind);
        String separator = kind.equals("START TRANSACTION") ? ", " : " ";
        for (int i = 0; i < options.size(); i++) {
            out.append(i > 0 ? separator : " ").append(options.get(i));
        }
        if (savepoint != null) {
            out.append(" TO SAVEPOINT ").appendName(savepoint);
        }
        for (int i = 0; i < tables.size(); i++) {
            out.append(i > 0 ? ", " : " ");
            tables.get(i).toSql(out);
            out.append(" ").append(lockTypes.get(i));
        }
    }

    @Override
    public Object clone() {
        TransactionStatement copy = new TransactionStatement(getDialect());
        copy.kind = kind;
        copy.options = new ArgList<String>(options);
        copy.savepoint = savepoint;
        copy.tables = new ArgList<TableContext>(tables);
        copy.lockTypes = new ArgList<String>(lockTypes);
        return copy;
    }
}
