package ZenneVia;

/**
 * Reads a MySQL account name: user[@host], each part a name or a quoted string, e.g. root@localhost,
 * 'app'@'%' or `app`. The tokenizer gives @host as one token, or @ and then the quoted host.
 */
public class UserSpecParser {
    private final SqlTokenizer tokens;
    private String name;
    private String host;

    public UserSpecParser(SqlTokenizer tokens) {
        this.tokens = tokens;
    }

    // reads the account at the cursor
    public void parse() throws ProcedureException {
        Token t = tokens.current();
        if (!(t.isName() || t.type == TokenType.Str) || t.text.startsWith("@")) {
            throw tokens.error("expected a user name but found " + t);
        }
        name = tokens.next().text;
        host = null;
        t = tokens.current();
        if (t.type == TokenType.Identifier && t.text.startsWith("@")) {
            tokens.next();
            if (t.text.length() > 1) {
                host = t.text.substring(1);
            } else if (tokens.current().isName() || tokens.current().type == TokenType.Str) {
                host = tokens.next().text;
            } else {
                throw tokens.error("expected a host name but found " + tokens.current());
            }
        }
    }

    public String getName() {
        return name;
    }

    // the host, or null when the account has none
    public String getHost() {
        return host;
    }
}
