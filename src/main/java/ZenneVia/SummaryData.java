package ZenneVia;

/**
 * The privilege level of GRANT / REVOKE: *, *.*, db.*, db.name or name; "*" stands for all.
 */
public class SummaryData {
    // the database, or null when the level names none
    private final String database;
    private final String name;

    public SummaryData(String database, String name) {
        this.database = database;
        this.name = name;
    }

    public void toSql(SqlWriter out) {
        if (database != null) {
            writePart(out, database);
            out.append(".");
        }
        writePart(out, name);
    }

    private static void writePart(SqlWriter out, String part) {
        if (part.equals("*")) {
            out.append(part);
        } else {
            out.appendName(part);
        }
    }
}
