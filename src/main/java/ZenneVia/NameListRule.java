package ZenneVia;

/**
 * Reads one account of a GRANT, REVOKE, DROP USER or SHOW GRANTS list; result() gives it in MySQL's
 * written form, 'user'@'host' (or 'user' without a host).
 */
public class NameListRule {
    private final UserSpecParser user;

    public NameListRule(SqlTokenizer tokens) {
        this.user = new UserSpecParser(tokens);
    }

    public void parse() throws ProcedureException {
        user.parse();
    }

    public String result() {
        String s = SqlWriter.quoteString(user.getName());
        return user.getHost() == null ? s : s + "@" + SqlWriter.quoteString(user.getHost());
    }
}
