/*
 * Parses the target of GRANT / REVOKE ... ON into a SummaryData, one part or two joined by a dot,
 * each either "*" or a name; getResult stays null until parse runs.
 */
package ZenneVia;

/**
 * Reads the privilege level of GRANT / REVOKE ... ON: *, *.*, db.*, db.name or name.
 */
public class SummaryReader {
    private final SqlTokenizer tokens;
    private SummaryData result;

    public SummaryReader(SqlTokenizer tokens) {
        this.tokens = tokens;
    }

    public void parse() throws ProcedureException {
        String first = readPart();
        // With a dot the first part is the database, so "db.*" gives SummaryData("db", "*"), while
        // a lone "*" gives SummaryData(null, "*").
        result = tokens.consumeIf(".") ? new SummaryData(first, readPart()) : new SummaryData(null, first);
    }

    private String readPart() throws ProcedureException {
        return tokens.consumeIf("*") ? "*" : QueryParser.parseName(tokens);
    }

    public SummaryData getResult() {
        return result;
    }
}
