package ZenneVia;

/**
 * Reads the optional object type of GRANT / REVOKE ... ON [TABLE | FUNCTION | PROCEDURE]; the result is
 * null when none is written.
 */
public class SheetReader {
    private final SqlTokenizer tokens;
    private SheetData result;

    public SheetReader(SqlTokenizer tokens) {
        this.tokens = tokens;
    }

    public void parse() {
        Token t = tokens.current();
        boolean typed = (t.is("TABLE") || t.is("FUNCTION") || t.is("PROCEDURE")) && !tokens.lookAhead(1).is("TO")
                && !tokens.lookAhead(1).is("FROM");
        result = typed ? new SheetData(tokens.next().text.toUpperCase()) : null;
    }

    public SheetData getResult() {
        return result;
    }
}
