/*
 * Starts a local API server, seeds it over HTTP with a workspace, a folder, a twelve-row sheet, a
 * second sheet, reports and other objects, then runs SQL through the JDBC driver and compares the
 * text each query yields. The seeding runs once in data(), and the tests only read the ids it
 * captures. Most checks go through q(), which opens a new connection for each query.
 * fetchesOncePerParent instead wraps the provider so it can record each scan the planner sends.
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.SmartsheetApiServer;

/** The read jobs through the driver on the Smartsheet API stand-in, then the rules they rest on. */
class ProviderReadTest {
    static SmartsheetApiServer server;
    static String base;
    /**
     * These hold the ids captured during seeding: the Tasks sheet, the one-column Other sheet, the
     * Qty column of Tasks, and the second row of Tasks.
     */
    static String sheet, sheet2, column, row;

    /**
     * Sends one authorized JSON request and returns the response body as text; the status code is
     * ignored.
     */
    static String call(String method, String path, String body) throws Exception {
        // The bearer token must equal the one given to start(), and path is appended to base, so
        // path takes no leading slash.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).header("Authorization", "Bearer tok")
                .header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(body));
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Collects every "id":digits value in the order it appears, so index 0 is the created object
     * and later entries are nested ids; for the sheet POST that gives the sheet, then the Name,
     * Qty and Due columns. A key such as "columnId" does not match, because the quote must come
     * right before id.
     */
    static List<String> ids(String json) {
        List<String> ids = new ArrayList<String>();
        // The loop header does all the work: find() advances and add() runs after each match.
        for (Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(json); m.find(); ids.add(m.group(1))) {
        }
        return ids;
    }

    @BeforeAll
    static void data() throws Exception {
        server = new SmartsheetApiServer("me@x.com", "Me Myself");
        // start returns the bound port, and base ends with "/2.0/", so the HTTP calls and the
        // driver's BaseURL share one prefix.
        base = "http://127.0.0.1:" + server.start(0, "tok") + "/2.0/";
        String ws = ids(call("POST", "workspaces", "{\"name\":\"WS\"}")).get(0);
        String folder = ids(call("POST", "workspaces/" + ws + "/folders", "{\"name\":\"F\"}")).get(0);
        List<String> s = ids(call("POST", "folders/" + folder + "/sheets", "{\"name\":\"Tasks\",\"columns\":[{\"title\":\"Name\","
                + "\"type\":\"TEXT_NUMBER\",\"primary\":true},{\"title\":\"Qty\",\"type\":\"TEXT_NUMBER\"},{\"title\":\"Due\",\"type\":\"DATE\"}]}"));
        sheet = s.get(0);
        // s.get(2) is the second column, Qty, not the sheet.
        column = s.get(2);
        StringBuilder rows = new StringBuilder();
        // The twelve rows form one JSON array that opens with "[" when i is 1 and uses commas
        // after that; the closing "]" is added when the array is posted.
        for (int i = 1; i <= 12; i++) {
            // Only row 2 gets a hyperlink on Name. Qty is set to i, and the due day digit is i % 9
            // + 1, so row 1 gets day 2, row 9 wraps to day 1 and row 12 gets day 4.
            rows.append(i > 1 ? "," : "[").append("{\"cells\":[{\"columnId\":" + s.get(1) + ",\"value\":\"Task " + i + "\""
                    + (i == 2 ? ",\"hyperlink\":{\"url\":\"http://h/2\"}" : "") + "},{\"columnId\":" + s.get(2) + ",\"value\":" + i
                    + "},{\"columnId\":" + s.get(3) + ",\"value\":\"2024-01-0" + (i % 9 + 1) + "\"}]}");
            // One dashboard is created per pass, twelve in all, which is enough to need two pages
            // at PageSize=10.
            call("POST", "workspaces/" + ws + "/sights", "{\"name\":\"Dash" + i + "\"}");
        }
        // Index 1 of the response ids is the second row, Task 2. The PUT then changes its Qty from
        // 2 to 100, which gives that cell a two-entry history.
        row = ids(call("POST", "sheets/" + sheet + "/rows", rows + "]")).get(1);
        call("PUT", "sheets/" + sheet + "/rows", "[{\"id\":" + row + ",\"cells\":[{\"columnId\":" + column + ",\"value\":100}]}]");
        sheet2 = ids(call("POST", "sheets", "{\"name\":\"Other\",\"columns\":[{\"title\":\"A\",\"type\":\"TEXT_NUMBER\"}]}")).get(0);
        call("POST", "reports", "{\"name\":\"Rep\",\"sourceSheets\":[" + sheet + "]}");
        // Index 0 of this GET is the sheet itself, so index 1 is its only column, A.
        String a = ids(call("GET", "sheets/" + sheet2, "")).get(1);
        call("POST", "sheets/" + sheet2 + "/rows", "{\"cells\":[{\"columnId\":" + a + ",\"value\":\"x\"}]}");
        // Report Two spans both sheets, so rows from one sheet lack the other sheet's columns.
        call("POST", "reports", "{\"name\":\"Two\",\"sourceSheets\":[" + sheet + "," + sheet2 + "]}");
        call("POST", "sheets/" + sheet + "/discussions", "{\"title\":\"D\",\"comment\":{\"text\":\"hi\"}}");
        call("POST", "sheets/" + sheet + "/rows/" + row + "/attachments", "{\"name\":\"l\",\"url\":\"http://x\",\"attachmentType\":\"LINK\"}");
        call("POST", "users", "{\"email\":\"u2@x.com\"}");
        call("POST", "groups", "{\"name\":\"G\",\"members\":[{\"email\":\"u2@x.com\"}]}");
        call("POST", "contacts", "{\"name\":\"C\",\"email\":\"c@x.com\"}");
        call("POST", "favorites", "[{\"type\":\"sheet\",\"objectId\":" + sheet + "}]");
        // This template is the only one created; everyInfoTable checks for it by type.
        call("POST", "workspaces/" + ws + "/templates", "{\"name\":\"T\",\"fromId\":" + sheet + "}");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * props must begin with ";". The tests rely on a repeated key such as PersonalAccessToken
     * taking its later value.
     */
    static String q(String props, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:smartsheet:PersonalAccessToken=tok;BaseURL=" + base + props);
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            StringBuilder out = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Values are joined with "," inside a row and ";" between rows, and a SQL NULL
                    // is appended as the word null, as in "null,null,x".
                    out.append(i > 1 ? "," : out.length() > 0 ? ";" : "").append(rs.getString(i));
                }
            }
            return out.toString();
        }
    }

    @Test
    void tablesAndColumns() throws Exception {
        // LIKE '%e%s%' keeps names with an e followed later by an s, which covers the view, table
        // and system-table rows asserted here.
        String tables = q("", "SELECT TableName, TableType FROM sys_tables WHERE TableName LIKE '%e%s%' ORDER BY TableName");
        assertTrue(tables.contains("Info_Sheets,VIEW;") && tables.contains("Sheet_Tasks,TABLE") && tables.contains("sys_tables,SYSTEM TABLE"), tables);
        assertTrue(q("", "SELECT TableName FROM sys_tables").contains("Report_Rep"));
        // Ordinal < 7 keeps the first six columns: the RowId key, the three sheet columns with
        // their inferred types, the hyperlink column for Name, and ToTop.
        assertEquals("RowId,string;Name,string;Qty,int;Due,date;Name_hyperlink,string;ToTop,boolean",
                q("", "SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'Sheet_Tasks' AND Ordinal < 7"));
        try (Connection c = DriverManager.getConnection("jdbc:smartsheet:PersonalAccessToken=tok;BaseURL=" + base);
                ResultSet rs = c.getMetaData().getColumns(null, null, "Report_Rep", "Q%")) {
            assertTrue(rs.next());
            assertEquals("Qty", rs.getString("COLUMN_NAME"));
        }
        assertEquals("CopySheet,SheetId,1", q("", "SELECT ProcedureName, ColumnName, Direction FROM sys_procedureparameters"
                + " WHERE ProcedureName = 'CopySheet' AND Ordinal = 1"));
    }

    @Test
    void sheetAndReportRows() throws Exception {
        // Task 2 shows 100 from the PUT, and LIMIT 2 keeps the source row order.
        assertEquals("Task 1,1,2024-01-02;Task 2,100,2024-01-03", q("", "SELECT Name, Qty, Due FROM Sheet_Tasks WHERE Qty < 200 LIMIT 2"));
        // All twelve rows have a due date, so the count is 12.
        assertEquals("12", q("", "SELECT COUNT(*) FROM Report_Rep WHERE Due IS NOT NULL"));
        assertEquals("Task 2,http://h/2", q("", "SELECT Name, Name_hyperlink FROM Sheet_Tasks WHERE Name_hyperlink IS NOT NULL"));
        // A row from Other has no Name or Qty, so those values read null.
        assertEquals("null,null,x", q("", "SELECT Name, Qty, A FROM Report_Two WHERE A = 'x'"));
    }

    @Test
    void everyInfoTable() throws Exception {
        // Each table in the default metadata, named by index 2, must return at least one row from
        // the seeded data.
        for (String[] t : SmartsheetMetadata.getDefault().getTables()) {
            assertNotEquals("0", q("", "SELECT COUNT(*) FROM " + t[2]), t[2]);
        }
        // RowNumber 2 is the updated row, so its Qty cell reads 100.
        assertEquals("100", q("", "SELECT c.Value FROM Info_Rows r JOIN Info_Cells c ON c.RowId = r.Id"
                + " WHERE r.SheetId = '" + sheet + "' AND r.RowNumber = 2 AND c.ColumnId = '" + column + "'"));
        // The history lists the current 100 and then the original 2.
        assertEquals("100;2", q("", "SELECT Value FROM Info_CellHistory WHERE ColumnId = '" + column + "' AND SheetId = '" + sheet + "'"
                + " AND RowId IN (SELECT Id FROM Info_Rows WHERE SheetId = '" + sheet + "' AND RowNumber = 2)"));
        assertEquals("T,template", q("", "SELECT Name, Type FROM Info_Objects WHERE Type = 'template'"));
        assertTrue(q("", "SELECT SupportedLocales FROM Info_ServerInformation").startsWith("[\"en_US\","));
    }

    @Test
    void connectAndTokens() throws Exception {
        assertEquals("", q("", "SELECT * FROM Sys_Connect"));
        // The appended key overrides the good token, and the server's rejection text must reach
        // the SQLException.
        SQLException wrong = assertThrows(SQLException.class, () -> q(";PersonalAccessToken=bad", "SELECT * FROM Sys_Connect"));
        assertTrue(wrong.getMessage().contains("Your Access Token is invalid"), wrong.getMessage());
        SQLException none = assertThrows(SQLException.class, () -> q(";PersonalAccessToken=", "SELECT * FROM Info_Sheets"));
        assertTrue(none.getMessage().contains("'PersonalAccessToken' is required"), none.getMessage());
    }

    @Test
    void fetchesOncePerParent() throws Exception {
        List<String> scans = new ArrayList<String>();
        DataConnection conn = new DataConnection();
        conn.setProperty("PersonalAccessToken", "tok");
        conn.setProperty("BaseURL", base);
        // This anonymous subclass records each statement the planner hands to the provider before
        // delegating to it.
        conn.setProvider(new SmartsheetProvider() {
            @Override
            public ResultCursor execute(DataConnection c, Query query) throws Exception {
                scans.add(query.getStatement().toString());
                return super.execute(c, query);
            }
        });
        ResultCursor rs = new QueryPlanner().prepare(conn, 0, "SELECT COUNT(*) FROM Info_Columns WHERE SheetId IN ('"
                + sheet + "', '" + sheet2 + "')").execute(null);
        assertTrue(rs.next());
        // Tasks has three columns and Other has one, so the count is 4.
        assertEquals("4", rs.getValue(0));
        // The IN list is split into one equality scan per sheet id, so each parent is fetched
        // once.
        assertEquals("[SELECT * FROM Info_Columns WHERE SheetId = '" + sheet + "', SELECT * FROM Info_Columns WHERE SheetId = '"
                + sheet2 + "']", scans.toString());
    }

    @Test
    void childByOwnId() throws Exception {
        // Looking up a column by its own id alone is enough to find its sheet.
        assertEquals("Qty," + sheet, q("", "SELECT Title, SheetId FROM Info_Columns WHERE Id = '" + column + "'"));
        assertEquals("l", q("", "SELECT Name FROM Info_Attachments WHERE RowId = '" + row + "'"));
        // Index 1 of the sheet GET is the Name column, so this cell holds Task 2.
        assertEquals("Task 2", q("", "SELECT Value FROM Info_Cells WHERE RowId = '" + row + "' AND ColumnId = '"
                + ids(call("GET", "sheets/" + sheet, "")).get(1) + "'"));
        // A column id paired with the wrong sheet fails with the server's Not Found error instead
        // of returning an empty result.
        SQLException named = assertThrows(SQLException.class, () -> q("", "SELECT Title FROM Info_Columns WHERE SheetId = '" + sheet2
                + "' AND Id = '" + column + "'"));
        assertTrue(named.getMessage().contains("Not Found"), named.getMessage());
    }

    @Test
    void pagesAndTokens() throws Exception {
        // Twelve items at a page size of 10 need two pages, so a count of 12 shows the second page
        // is read for sheet rows, dashboards and Info_Rows.
        assertEquals("12", q(";PageSize=10", "SELECT COUNT(*) FROM Sheet_Tasks"));
        assertEquals("12", q(";PageSize=10", "SELECT COUNT(*) FROM Info_Dashboards"));
        assertEquals("12", q(";PageSize=10", "SELECT COUNT(*) FROM Info_Rows WHERE SheetId = '" + sheet + "'"));
    }

    @Test
    void valueModesAndTypeDetection() throws Exception {
        String sql = "SELECT Qty, Name_hyperlink FROM Sheet_Tasks WHERE Name = 'Task 2'";
        // Neither option changes a plain number or a hyperlink value.
        assertEquals("100,http://h/2", q(";HideFormattingCharacters=true", sql));
        assertEquals("100,http://h/2", q(";ValueSource=Value", sql));
        // With detection off, Qty is reported as a string; with ColumnFormat, Due is reported as
        // date, matching its DATE column type.
        assertEquals("Qty,string", q(";TypeDetectionScheme=None", "SELECT ColumnName, DataTypeName FROM sys_tablecolumns"
                + " WHERE TableName = 'Sheet_Tasks' AND ColumnName = 'Qty'"));
        assertEquals("Due,date", q(";TypeDetectionScheme=ColumnFormat", "SELECT ColumnName, DataTypeName FROM sys_tablecolumns"
                + " WHERE TableName = 'Sheet_Tasks' AND ColumnName = 'Due'"));
        // record returns the widened type for a column name after each value: "1" then "2.5"
        // widens to decimal, and "x" widens further to string; column d widens from date to
        // datetime.
        DateFormatter types = new DateFormatter(new DateFormatConfig());
        types.record("a", "1");
        assertEquals("decimal", types.record("a", "2.5"));
        assertEquals("string", types.record("a", "x"));
        assertEquals("date", types.record("d", "2024-01-01"));
        assertEquals("datetime", types.record("d", "2024-01-01T10:00:00Z"));
    }
}
