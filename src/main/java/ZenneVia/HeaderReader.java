package ZenneVia;

import java.util.List;

/**
 * Reads the privilege list of GRANT / REVOKE into a list, up to ON: each privilege is one or more words
 * (SELECT, ALL PRIVILEGES, GRANT OPTION), optionally with its columns, e.g. "UPDATE (a, b)".
 */
public class HeaderReader {
    private final SqlTokenizer tokens;
    private final List<String> names;

    public HeaderReader(SqlTokenizer tokens, List<String> names) {
        this.tokens = tokens;
        this.names = names;
    }

    public void parse() throws ProcedureException {
        do {
            StringBuilder privilege = new StringBuilder();
            while (tokens.current().type == TokenType.Identifier && !tokens.current().is("ON")) {
                privilege.append(privilege.length() > 0 ? " " : "").append(tokens.next().text.toUpperCase());
            }
            if (privilege.length() == 0) {
                throw tokens.error("expected a privilege but found " + tokens.current());
            }
            if (tokens.current().type == TokenType.Open) {
                SqlWriter columns = SqlWriter.create().appendNames(QueryParser.parseNameList(tokens));
                privilege.append(" ").append(columns.getText());
            }
            names.add(privilege.toString());
        } while (tokens.consumeIf(","));
    }
}
