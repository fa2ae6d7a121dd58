package ZenneVia;

/**
 * Reads the privilege level of GRANT / REVOKE ... ON: *, *.*, db.*, db.name or name.
 */
public class PrivilegeLevelReader {
    private final SqlTokenizer tokens;
    private PrivilegeLevel result;

    public PrivilegeLevelReader(SqlTokenizer tokens) {
        this.tokens = tokens;
    }

    public void parse() throws ProcedureException {
        String first = readPart();
        result = tokens.consumeIf(".") ? new PrivilegeLevel(first, readPart()) : new PrivilegeLevel(null, first);
    }

    private String readPart() throws ProcedureException {
        return tokens.consumeIf("*") ? "*" : QueryParser.parseName(tokens);
    }

    public PrivilegeLevel getResult() {
        return result;
    }
}
