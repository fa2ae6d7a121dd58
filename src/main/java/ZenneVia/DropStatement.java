/*
 * Parses DROP DATABASE or DROP USER into a type, an IF EXISTS flag and a name list, writes it back
 * as SQL, and clones it. A database takes exactly one name. Users take a comma-separated list of
 * accounts, each read by one reused NameListRule.
 */
package ZenneVia;

/**
 * MySQL DROP DATABASE [IF EXISTS] name, or DROP USER [IF EXISTS] account [, account]... (DROP already
 * read). Accounts are kept in their written form, 'user'@'host'.
 */
final class DropStatement extends QueryNode {
    private DbObjectType type;
    private boolean ifExists = false;
    private ArgList<String> names = new ArgList<String>();

    private DropStatement() {
        super(null);
    }

    public DropStatement(SqlTokenizer tokens) throws Exception {
        super(null);
        if (tokens.consumeIf("DATABASE")) {
            type = DbObjectType.DATABASE;
        } else {
            tokens.expect("USER");
            type = DbObjectType.USER;
        }
        if (tokens.consumeIf("IF")) {
            tokens.expect("EXISTS");
            ifExists = true;
        }
        if (type == DbObjectType.DATABASE) {
            names.add(QueryParser.parseName(tokens));
            return;
        }
        NameListRule account = new NameListRule(tokens);
        do {
            account.parse();
            names.add(account.result());
        } while (tokens.consumeIf(","));
    }

    @Override
    public void toSql(SqlWriter out) {
        // type.name() supplies the keyword, DATABASE or USER.
        out.append("DROP ").append(type.name()).append(ifExists ? " IF EXISTS " : " ");
        if (type == DbObjectType.DATABASE) {
            out.appendName(names.get(0));
        } else {
            // Accounts are joined with ", " as read, without name quoting.
            out.append(String.join(", ", names));
        }
    }

    @Override
    public Object clone() {
        DropStatement copy = new DropStatement();
        copy.type = type;
        copy.ifExists = ifExists;
        copy.names = new ArgList<String>(names);
        return copy;
    }
}
