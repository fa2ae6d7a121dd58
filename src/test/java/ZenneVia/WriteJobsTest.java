/*
 * Drives the driver's write statements end to end against a local API server that is started once
 * for the class on a free port. Each test makes its own sheet over REST with sheet, seeds rows
 * through the driver, and then runs SQL through run, comparing a flattened text of the results.
 * run opens one connection per call, so #TEMP tables and LastResultInfo#TEMP only carry over
 * between statements passed in the same call. The tests use distinct sheet names because the one
 * server is shared by all of them.
 */
package ZenneVia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.SmartsheetApiServer;

/** The write jobs (INSERT, UPDATE, DELETE, UPSERT, #TEMP batches) through the driver on the stand-in, then the rules. */
class WriteJobsTest {
    /**
     * Shared by every test; base ends in "/2.0/", so REST paths in call and the driver's BaseURL
     * both build on it.
     */
    static SmartsheetApiServer server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        server = new SmartsheetApiServer("me@x.com", "Me Myself");
        // Port 0 lets the server pick a free port, whose number start returns. The token "tok" is
        // the same one call sends as a Bearer header and run passes as PersonalAccessToken.
        base = "http://127.0.0.1:" + server.start(0, "tok") + "/2.0/";
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    // a new sheet (Name primary, Qty, Done, Tags, Due) with rows named by names; its id
    static String sheet(String name, String... names) throws Exception {
        // The sheet is created over REST, not SQL, and first takes the first numeric "id" in the
        // reply as the sheet's id.
        String id = first(call("POST", "sheets", "{\"name\":\"" + name + "\",\"columns\":[{\"title\":\"Name\",\"type\":\"TEXT_NUMBER\","
                + "\"primary\":true},{\"title\":\"Qty\",\"type\":\"TEXT_NUMBER\"},{\"title\":\"Done\",\"type\":\"CHECKBOX\"},"
                + "{\"title\":\"Tags\",\"type\":\"MULTI_PICKLIST\"},{\"title\":\"Due\",\"type\":\"DATE\"}]}"));
        for (String n : names) {
            // Each seeded row is its own INSERT on its own connection. Names are spliced in
            // between quotes, so a name must not contain a single quote.
            run("INSERT INTO Sheet_" + name + " (Name) VALUES ('" + n + "')");
        }
        return id;
    }

    static String call(String method, String path, String body) throws Exception {
        // The body is returned whatever the status, so an error reply reaches first, which then
        // gives null when it holds no id.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).header("Authorization", "Bearer tok")
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    static String first(String json) {
        // The pattern matches digits only directly after "id": with no space, e.g. "id":123 gives
        // "123".
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    // runs the statements on one connection: each one's rows ("a,b;c,d") or "n rows"; props add to the URL
    static String run(String... sql) throws Exception {
        StringBuilder out = new StringBuilder();
        // A first argument starting with ";" is a set of connection properties appended to the
        // URL, e.g. ";IgnoreRowsNotFound=true"; the loop then skips it.
        String props = sql[0].startsWith(";") ? sql[0] : "";
        try (Connection c = DriverManager.getConnection("jdbc:smartsheet:PersonalAccessToken=tok;BaseURL=" + base + props)) {
            for (String s : sql) {
                if (s.startsWith(";")) {
                    continue;
                }
                Statement st = c.createStatement();
                // Separates each statement's result with "|".
                out.append(out.length() > 0 ? "|" : "");
                if (!st.execute(s)) {
                    // A statement that returns no rows yields its update count, e.g. "2 rows".
                    out.append(st.getUpdateCount()).append(" rows");
                    continue;
                }
                ResultSet rs = st.getResultSet();
                for (int n = 0; rs.next(); n++) {
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        // Columns are joined with "," and rows with ";": rows (a,5) and (b,6) give
                        // "a,5;b,6". StringBuilder appends a null value as "null", which is why
                        // unset cells read "null".
                        out.append(i > 1 ? "," : n > 0 ? ";" : "").append(rs.getString(i));
                    }
                }
            }
        }
        return out.toString();
    }

    static String rowId(String sheet, String name) throws Exception {
        // Gives the flattened value, so two matching rows would come back as "x;y".
        return run("SELECT RowId FROM Sheet_" + sheet + " WHERE Name = '" + name + "'");
    }

    @Test
    void insertAndUpdateRows() throws Exception {
        sheet("W1");
        // The INSERT and the read of LastResultInfo#TEMP share one run because that table lives
        // only as long as the connection.
        String out = run("INSERT INTO Sheet_W1 (Name, Qty, Done, Tags, Due) VALUES ('a', 5, 'true', 'x,y', '2024-03-05')",
                "SELECT RowId FROM LastResultInfo#TEMP");
        assertEquals("1 rows|" + rowId("W1", "a"), out);
        // The multi-picklist 'x,y' is read back as "x, y", so its commas merge into the flattened
        // row.
        assertEquals("a,5,true,x, y,2024-03-05", run("SELECT Name, Qty, Done, Tags, Due FROM Sheet_W1"));
        assertEquals("1 rows", run("UPDATE Sheet_W1 SET Qty = 7, Done = 'false' WHERE RowId = " + rowId("W1", "a")));
        assertEquals("a,7,false", run("SELECT Name, Qty, Done FROM Sheet_W1"));
    }

    @Test
    void placement() throws Exception {
        String id = sheet("W2", "a", "b");
        String a = rowId("W2", "a"), b = rowId("W2", "b");
        // ToTop puts 'top' first, ParentRowId nests 'a1' under 'a', and SiblingRowId with ToTop
        // places 'b0' just before 'b'. Indentation 1 then makes 'b' a child of 'b0'.
        run("INSERT INTO Sheet_W2 (Name, ToTop) VALUES ('top', true)", "INSERT INTO Sheet_W2 (Name, ParentRowId) VALUES ('a1', '" + a + "')",
                "INSERT INTO Sheet_W2 (Name, SiblingRowId, ToTop) VALUES ('b0', '" + b + "', true)",
                "UPDATE Sheet_W2 SET Indentation = 1 WHERE RowId = " + b);
        assertEquals("top;a;a1;b0;b", run("SELECT Name FROM Sheet_W2"));
        String parents = run("SELECT r.ParentId FROM Info_Rows r WHERE r.SheetId = '" + id + "' ORDER BY r.RowNumber");
        // In RowNumber order: top and a have no parent, a1 is under a, b0 has no parent, and b is
        // under b0.
        assertEquals("null;null;" + a + ";null;" + rowId("W2", "b0"), parents);
    }

    @Test
    void placementColumnsAreInsertOrUpdateOnly() throws Exception {
        sheet("W8");
        // Uses the driver's own classes rather than JDBC, to read column attributes.
        DataConnection c = new DataConnection();
        c.setProperty("BaseURL", base);
        c.setProperty("PersonalAccessToken", "tok");
        c.setProvider(new SmartsheetProvider());
        StringBuilder flags = new StringBuilder();
        for (ColumnInfo col : SheetHelper.getSheetInfo(c, "Sheet_W8").getColumns()) {
            // Keeps only standard columns that carry IsInsertable, writing the first letter of the
            // insertable, updateable and required flags.
            if (col.getAttribute("IsInsertable") != null && col.getAttribute("IsStandardColumn").equals("true")) {
                flags.append(col.getName()).append(col.getAttribute("IsInsertable").charAt(0)).append(col.getAttribute("IsUpdateable").charAt(0))
                        .append(col.getAttribute("IsRequired").charAt(0)).append(' ');
            }
        }
        // E.g. "Indentationftf" means not insertable, updateable, not required.
        assertEquals("ToToptff ExternalIdColumntff ParentRowIdtff SiblingRowIdtff Indentationftf ", flags.toString());
    }

    @Test
    void tempBatchInsertAndUpdate() throws Exception {
        sheet("W3", "a");
        // Two rows are staged, then one INSERT…SELECT writes both. LastResultInfo#TEMP then holds
        // 2 rows, and MIN(Success) of true shows none failed.
        String out = run("INSERT INTO Sheet_W3#TEMP (Name, Qty) VALUES ('t1', 1)", "INSERT INTO Sheet_W3#TEMP (Name, Qty) VALUES ('t2', 2)",
                "INSERT INTO Sheet_W3 (Name, Qty) SELECT Name, Qty FROM Sheet_W3#TEMP", "SELECT COUNT(*), MIN(Success) FROM LastResultInfo#TEMP");
        assertEquals("1 rows|1 rows|2 rows|2,true", out);
        assertEquals("a,null;t1,1;t2,2", run("SELECT Name, Qty FROM Sheet_W3"));
        // Up#TEMP belongs to no sheet; the column-list UPDATE takes each staged RowId as the row
        // to change.
        out = run("INSERT INTO Up#TEMP (RowId, Qty) VALUES ('" + rowId("W3", "a") + "', 10)",
                "UPDATE Sheet_W3 (RowId, Qty) SELECT RowId, Qty FROM Up#TEMP");
        assertEquals("1 rows|1 rows", out);
        assertEquals("10", run("SELECT Qty FROM Sheet_W3 WHERE Name = 'a'"));
    }

    @Test
    void deleteRows() throws Exception {
        sheet("W4", "a", "b", "c", "d");
        assertEquals("1 rows", run("DELETE FROM Sheet_W4 WHERE RowId = " + rowId("W4", "a")));
        // A missing RowId raises an error unless IgnoreRowsNotFound is set, and then counts 0
        // rows.
        assertThrows(SQLException.class, () -> run("DELETE FROM Sheet_W4 WHERE RowId = 42"));
        assertEquals("0 rows", run(";IgnoreRowsNotFound=true", "DELETE FROM Sheet_W4 WHERE RowId = 42"));
        String b = rowId("W4", "b"), c = rowId("W4", "c");
        // With BatchSize=1 each staged row is deleted in its own request. The missing 42 is
        // reported with Success false and the two real rows with true.
        String out = run(";IgnoreRowsNotFound=true;BatchSize=1", "INSERT INTO Del#TEMP (RowId) VALUES ('" + b + "')",
                "INSERT INTO Del#TEMP (RowId) VALUES ('" + c + "')", "INSERT INTO Del#TEMP (RowId) VALUES ('42')",
                "DELETE FROM Sheet_W4 WHERE RowId IN (SELECT RowId FROM Del#TEMP)", "SELECT RowId, Success FROM LastResultInfo#TEMP ORDER BY Success, RowId");
        // Ordering by Success and then RowId sorts the two true rows as text, so the expected
        // order comes from comparing b and c the same way.
        assertEquals("1 rows|1 rows|1 rows|2 rows|42,false;" + (b.compareTo(c) < 0 ? b + ",true;" + c : c + ",true;" + b) + ",true", out);
        assertEquals("d", run("SELECT Name FROM Sheet_W4"));
    }

    @Test
    void upsert() throws Exception {
        sheet("W5", "a", "b");
        String a = rowId("W5", "a");
        // Name is the key, so 'a' matches the existing row and LastResultInfo reports that row's
        // RowId.
        assertEquals("1 rows|a," + a, run("UPSERT INTO Sheet_W5 (Name, Qty) VALUES ('a', 3)", "SELECT Name, RowId FROM LastResultInfo#TEMP"));
        assertEquals("1 rows", run("UPSERT INTO Sheet_W5 (Name, Qty) VALUES ('n', 4)"));
        String out = run("INSERT INTO U#TEMP (Name, Qty) VALUES ('b', 20)", "INSERT INTO U#TEMP (Name, Qty) VALUES ('c', 30)",
                "UPSERT INTO Sheet_W5 (Name, Qty) SELECT Name, Qty FROM U#TEMP", "SELECT Name, Success FROM LastResultInfo#TEMP");
        assertEquals("1 rows|1 rows|2 rows|b,true;c,true", out);
        // ExternalIdColumn makes Qty the key: 30 matches row c, which is renamed to 'cc' rather
        // than a row being added, as the listing below shows.
        assertEquals("1 rows", run("UPSERT INTO Sheet_W5 (Name, Qty, ExternalIdColumn) VALUES ('cc', 30, 'Qty')"));
        // RowId is not accepted as the key column named by ExternalIdColumn.
        SQLException pseudo = assertThrows(SQLException.class,
                () -> run("UPSERT INTO Sheet_W5 (RowId, Name, Qty, ExternalIdColumn) VALUES ('" + a + "', 'dup', 1, 'RowId')"));
        assertTrue(pseudo.getMessage().contains("'RowId' does not refer to a valid column"), pseudo.getMessage());
        assertEquals("a,3;b,20;n,4;cc,30", run("SELECT Name, Qty FROM Sheet_W5"));
        // Without the key column Name in the list, UPSERT is refused.
        SQLException e = assertThrows(SQLException.class, () -> run("UPSERT INTO Sheet_W5 (Qty) VALUES (1)"));
        assertTrue(e.getMessage().contains("The key column specified: 'Name'; must be included"), e.getMessage());
    }

    @Test
    void infoTables() throws Exception {
        String id = sheet("W6", "a");
        // substring(7) drops the leading "1 rows|", leaving the new column's id.
        String col = run("INSERT INTO Info_Columns (SheetId, Title, Type, Index, Width) VALUES ('" + id + "', 'Note', 'TEXT_NUMBER', 1, 60)",
                "SELECT Id FROM LastResultInfo#TEMP").substring(7);
        assertEquals("1 rows", run("UPDATE Info_Columns SET Title = 'Notes', Hidden = 1 WHERE SheetId = '" + id + "' AND Id = '" + col + "'"));
        assertEquals("Notes,1,60,true", run("SELECT Title, Index, Width, Hidden FROM Info_Columns WHERE SheetId = '" + id + "' AND Id = '" + col + "'"));
        String d = run("INSERT INTO Info_Discussions (SheetId, FirstDiscussionComment) VALUES ('" + id + "', 'hello')",
                "SELECT Id FROM LastResultInfo#TEMP").substring(7);
        String at = run("INSERT INTO Info_Attachments (SheetId, RowId, Name, Url, AttachmentType) VALUES ('" + id + "', '"
                + rowId("W6", "a") + "', 'Site', 'https://example.com/a', 'LINK')", "SELECT Id FROM LastResultInfo#TEMP").substring(7);
        assertEquals("hello,SHEET|Site,ROW", run("SELECT Title, ParentType FROM Info_Discussions WHERE SheetId = '" + id + "' AND Id = '"
                + d + "'", "SELECT Name, ParentType FROM Info_Attachments WHERE SheetId = '" + id + "' AND Id = '" + at + "'"));
        String group = run("INSERT INTO Info_Groups (Name) VALUES ('G')", "SELECT Id FROM LastResultInfo#TEMP").substring(7);
        assertEquals("1 rows|1 rows|G2,me@x.com", run("UPDATE Info_Groups SET Name = 'G2' WHERE Id = '" + group + "'",
                "INSERT INTO Info_GroupMembers (GroupId, Email) VALUES ('" + group + "', 'me@x.com')",
                "SELECT g.Name, m.Email FROM Info_Groups g JOIN Info_GroupMembers m ON m.GroupId = g.Id"));
        // The member's UserId is read back so the DELETE can give both GroupId and UserId, which
        // the table needs to reach a row.
        String user = run("SELECT UserId FROM Info_GroupMembers WHERE GroupId = '" + group + "'");
        assertEquals("1 rows|0", run("DELETE FROM Info_GroupMembers WHERE GroupId = '" + group + "' AND UserId = '" + user + "'",
                "SELECT COUNT(*) FROM Info_GroupMembers WHERE GroupId = '" + group + "'"));
        assertEquals("1 rows|0", run("DELETE FROM Info_Groups WHERE Id = '" + group + "'", "SELECT COUNT(*) FROM Info_Groups WHERE Name = 'G2'"));
    }

    @Test
    void checksRefuse() throws Exception {
        String id = sheet("W7", "a");
        String a = rowId("W7", "a");
        // Each case pairs a statement with a fragment its error message must contain.
        String[][] cases = {
            { "INSERT INTO Sheet_W7 (Name, Indentation) VALUES ('x', 1)", "'Indentation' can only be specified when executing UPDATE statements." },
            { "INSERT INTO Sheet_W7 (Name, ParentRowId, SiblingRowId) VALUES ('x', '" + a + "', '" + a + "')",
                "Only one of 'ParentRowId' or 'SiblingRowId' can be specified for a row." },
            { "INSERT INTO Info_Columns (SheetId, Title, Type, Index, Width) VALUES ('" + id + "', 'N', 'TEXT_NUMBER', 1, 30)",
                "Minimum value for column [Width] is 40." },
            { "UPDATE Info_Columns SET SheetId = '1' WHERE SheetId = '" + id + "' AND Id = '1'", "The 'SheetId' column is immutable and cannot be updated." },
            { "UPDATE Sheet_W7 SET Qty = 1 WHERE Name = 'a'", "The RowId of the row to update must be given in the WHERE clause." },
            { "UPDATE Sheet_W7 SET Qty = 1 WHERE RowId = '" + a + "' AND Name = 'x'", "on Sheet_W7 can only test RowId." },
            { "DELETE FROM Sheet_W7 WHERE RowId = '" + a + "' AND Name = 'x'", "on Sheet_W7 can only test RowId." },
            { "DELETE FROM Info_Workspaces WHERE Id = '1' AND Name = 'x'", "on Info_Workspaces can only test Id." },
            { "DELETE FROM Info_GroupMembers WHERE GroupId = '1'", "Info_GroupMembers can't be reached without a value for GroupId,UserId." },
        };
        for (String[] c : cases) {
            SQLException e = assertThrows(SQLException.class, () -> run(c[0]), c[0]);
            assertTrue(e.getMessage().contains(c[1]), e.getMessage());
        }
        // None of the refused statements changed row a.
        assertEquals("a,null", run("SELECT Name, Qty FROM Sheet_W7"));
    }
}
