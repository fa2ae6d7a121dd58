/*
 * Runs SQL end to end: QueryPlanner.prepare builds a PreparedQuery on a fresh DataConnection, and
 * the resulting cursor's rows are flattened to text for comparison. Before every test, tables()
 * inserts a#TEMP with ids 1 to 3 (name NULL on 3) and b#TEMP with ids 2 to 4 (v = 10 × id), and
 * most expectations depend on those six rows. The tests cover joins, three-valued null logic,
 * grouping, paging, date criteria, unions, subqueries, constant folding, parameters and the table
 * lookup behind #TEMP names.
 */
package ZenneVia;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The executor through SQL over #TEMP tables and the #DUMMY row: one test per rule family. */
class QueryEngineTest {
    /**
     * Replaced by tables() before every test, so rows inserted in one test never reach another.
     */
    private DataConnection conn;

    // the rows as "a,b;c,d" (null as NULL)
    private String q(String sql) throws Exception {
        // execute(null) supplies no parameter values, which is enough because none of the SQL
        // passed here has placeholders.
        ResultCursor rs = new QueryPlanner().prepare(conn, 0, sql).execute(null);
        StringBuilder out = new StringBuilder();
        while (rs.next()) {
            // Every row after the first is preceded by ';', so two rows (2,20) and (3,30) become
            // "2,20;3,30", and no rows at all give "".
            out.append(out.length() > 0 ? ";" : "");
            for (int i = 0; i < rs.getColumns().length; i++) {
                String v = rs.getValue(i);
                out.append(i > 0 ? "," : "").append(v == null ? "NULL" : v);
            }
        }
        rs.close();
        return out.toString();
    }

    private int exec(String sql) throws Exception {
        // The update count is the number of rows written: 1 for each VALUES insert and 2 for the
        // INSERT … SELECT in tempTablesAndLastResultInfo.
        return new QueryPlanner().prepare(conn, 0, sql).execute(null).getUpdateCount();
    }

    @BeforeEach
    void tables() throws Exception {
        conn = new DataConnection();
        // Even on a brand-new connection, the first insert into a#TEMP reports one row written.
        assertEquals(1, exec("INSERT INTO a#TEMP (id, name) VALUES (1, 'one')"));
        exec("INSERT INTO a#TEMP (id, name) VALUES (2, 'two')");
        // The NULL name on id 3 is what the null-logic and ordering tests turn on.
        exec("INSERT INTO a#TEMP (id, name) VALUES (3, NULL)");
        // b overlaps a only on ids 2 and 3, so an inner join keeps 2 rows, a left join adds (1,
        // NULL) and a right join adds (NULL, 4).
        exec("INSERT INTO b#TEMP (id, v) VALUES (2, 20)");
        exec("INSERT INTO b#TEMP (id, v) VALUES (3, 30)");
        exec("INSERT INTO b#TEMP (id, v) VALUES (4, 40)");
    }

    @Test
    void joins() throws Exception {
        assertEquals("2,20;3,30", q("SELECT a.id, v FROM a#TEMP a INNER JOIN b#TEMP b ON a.id = b.id ORDER BY 1"));
        assertEquals("1,NULL;2,20;3,30", q("SELECT a.id, v FROM a#TEMP a LEFT JOIN b#TEMP b ON a.id = b.id ORDER BY a.id"));
        assertEquals("2,2;3,3;NULL,4", q("SELECT a.id, b.id FROM a#TEMP a RIGHT JOIN b#TEMP b ON a.id = b.id ORDER BY b.id"));
        assertEquals("1,NULL;2,2;3,3;NULL,4", q("SELECT a.id, b.id FROM a#TEMP a FULL JOIN b#TEMP b ON a.id = b.id"));
        // The DESC sort puts b.id 4 first, and the row whose b.id is NULL last; LIMIT 2 keeps
        // (NULL,4) and (3,3).
        assertEquals("NULL,4;3,3", q("SELECT a.id, b.id FROM a#TEMP a FULL JOIN b#TEMP b ON a.id = b.id ORDER BY b.id DESC LIMIT 2"));
        // 3 rows × 3 rows gives 9, and the comma form on the next line counts the same.
        assertEquals("9", q("SELECT COUNT(*) FROM a#TEMP CROSS JOIN b#TEMP"));
        assertEquals("9", q("SELECT COUNT(*) FROM a#TEMP, b#TEMP"));
        // NATURAL JOIN matches on the shared column id and outputs it once, followed by name and
        // v.
        assertEquals("2,two,20;3,NULL,30", q("SELECT * FROM a#TEMP NATURAL JOIN b#TEMP ORDER BY id"));
        // Row 4 has no match in a, yet id still shows 4, so the USING column takes b's value when
        // a's side is missing.
        assertEquals("2,20;3,30;4,40", q("SELECT id, v FROM a#TEMP RIGHT JOIN b#TEMP USING (id) ORDER BY id"));
    }

    @Test
    void nullLogicInWhere() throws Exception {
        // A comparison with a NULL name is unknown, not true, so id 3 drops out here and under NOT
        // on the next line.
        assertEquals("2", q("SELECT id FROM a#TEMP WHERE name <> 'one'"));
        assertEquals("2", q("SELECT id FROM a#TEMP WHERE NOT name = 'one'"));
        assertEquals("3", q("SELECT id FROM a#TEMP WHERE name IS NULL"));
        assertEquals("1;3", q("SELECT id FROM a#TEMP WHERE name = 'one' OR name IS NULL ORDER BY id"));
        // For id 2, 2 = 1 is false and 2 = NULL is unknown, so NOT IN is unknown; for id 1 it is
        // false; no row passes.
        assertEquals("", q("SELECT id FROM a#TEMP WHERE id NOT IN (1, NULL)"));
        // '%O%' matches 'one' and 'two', so LIKE ignores case; id 3 fails on its NULL name.
        assertEquals("1;2", q("SELECT id FROM a#TEMP WHERE name LIKE '%O%' AND id BETWEEN 1 AND 2 ORDER BY id"));
        // Only for id 3 is the inner AND false, because name IS NOT NULL fails, so NOT makes it
        // true.
        assertEquals("3", q("SELECT id FROM a#TEMP WHERE NOT (name IS NOT NULL AND id > 0)"));
    }

    @Test
    void groupingWithHaving() throws Exception {
        exec("INSERT INTO g#TEMP (k, n) VALUES ('x', 1)");
        exec("INSERT INTO g#TEMP (k, n) VALUES ('X', 2)");
        exec("INSERT INTO g#TEMP (k, n) VALUES ('y', 5)");
        exec("INSERT INTO g#TEMP (k, n) VALUES ('z', NULL)");
        // 'x' and 'X' fall into one group shown as 'x': COUNT 2, SUM 1 + 2 = 3, AVG 1.5; y and z
        // have one row each and fail HAVING.
        assertEquals("x,2,3,1.5", q("SELECT k, COUNT(*), SUM(n), AVG(n) FROM g#TEMP GROUP BY k HAVING COUNT(*) > 1"));
        // COUNT(*) counts z's NULL n and COUNT(n) does not; DISTINCT k gives 3 because x and X
        // match; SUM is 1 + 2 + 5 = 8.
        assertEquals("4,3,3,8", q("SELECT COUNT(*), COUNT(n), COUNT(DISTINCT k), SUM(n) FROM g#TEMP"));
        // Even when no row passes WHERE, an aggregate-only select returns one row: COUNT 0 and MAX
        // NULL.
        assertEquals("0,NULL", q("SELECT COUNT(*), MAX(n) FROM g#TEMP WHERE n > 100"));
        // z's SUM is NULL and is removed; y (5) sorts above x (3).
        assertEquals("y;x", q("SELECT k FROM g#TEMP GROUP BY k HAVING SUM(n) IS NOT NULL ORDER BY SUM(n) DESC"));
    }

    @Test
    void orderByLimitOffset() throws Exception {
        assertEquals("3;2", q("SELECT id FROM a#TEMP ORDER BY id DESC LIMIT 2"));
        assertEquals("2", q("SELECT id AS n FROM a#TEMP ORDER BY n LIMIT 1 OFFSET 1"));
        // NULL sorts first ascending, as the next line shows, and last under DESC, so the order is
        // two, one, NULL and the ids are 2, 1.
        assertEquals("2;1", q("SELECT id FROM a#TEMP ORDER BY name DESC, id LIMIT 2"));
        assertEquals("NULL;one;two", q("SELECT name FROM a#TEMP ORDER BY name"));
        assertEquals("30", q("SELECT v FROM b#TEMP ORDER BY v LIMIT 1 OFFSET 1"));
        // an output alias that is also a column's name: the output column sorts
        assertEquals("NULL,3;two,2;one,1", q("SELECT name AS id, id AS name FROM a#TEMP ORDER BY name DESC"));
    }

    @Test
    void thisQuarterInDateCriteria() throws Exception {
        // Goes back to the first month of the current quarter; for example in May, month 5 goes
        // back (5 − 1) % 3 = 1 month to April 1.
        LocalDate start = LocalDate.now().withDayOfMonth(1).minusMonths((LocalDate.now().getMonthValue() - 1) % 3);
        // The dates lie one day either side of each quarter edge, so only entries 1 and 2, the
        // first and last day of the quarter, match THIS_QUARTER.
        LocalDate[] days = { start.minusDays(1), start, start.plusMonths(3).minusDays(1), start.plusMonths(3) };
        for (int i = 0; i < days.length; i++) {
            exec("INSERT INTO d#TEMP (n, due) VALUES (" + i + ", '" + days[i] + "')");
        }
        assertEquals("1;2", q("SELECT n FROM d#TEMP WHERE due = THIS_QUARTER ORDER BY n"));
    }

    @Test
    void unionAndUnionAll() throws Exception {
        // UNION removes the duplicate 2 and 3, UNION ALL keeps them, and ORDER BY sorts the
        // combined result.
        assertEquals("1;2;3;4", q("SELECT id FROM a#TEMP UNION SELECT id FROM b#TEMP ORDER BY id"));
        assertEquals("1;2;2;3;3;4", q("SELECT id FROM a#TEMP UNION ALL SELECT id FROM b#TEMP ORDER BY 1"));
        assertEquals("4;3", q("SELECT id FROM a#TEMP UNION SELECT id FROM b#TEMP ORDER BY id DESC LIMIT 2"));
        // 0.1 and 1e-1 merge into a single row, so UNION compares numeric values rather than how
        // the literals were written.
        assertEquals("0.1", q("SELECT 0.1 AS x UNION SELECT 1e-1"));
        assertThrows(Exception.class, () -> q("SELECT id, name FROM a#TEMP UNION SELECT id FROM b#TEMP"));
    }

    @Test
    void inAndExistsSubqueries() throws Exception {
        assertEquals("2;3", q("SELECT id FROM a#TEMP WHERE id IN (SELECT id FROM b#TEMP) ORDER BY id"));
        // a.id in the subquery refers to the outer row; only id 1 has no partner in b.
        assertEquals("1", q("SELECT id FROM a#TEMP a WHERE NOT EXISTS (SELECT 1 FROM b#TEMP b WHERE b.id = a.id)"));
        assertEquals("2,20;3,30", q("SELECT id, (SELECT v FROM b#TEMP b WHERE b.id = a.id) FROM a#TEMP a "
                + "WHERE EXISTS (SELECT * FROM b#TEMP b WHERE b.id = a.id) ORDER BY id"));
        // >= ALL holds only for the largest id in the list, which is 3.
        assertEquals("3", q("SELECT id FROM a#TEMP WHERE id >= ALL (SELECT id FROM a#TEMP)"));
        // The derived table keeps v 30 and 40, giving a count of 2.
        assertEquals("2", q("SELECT COUNT(*) FROM (SELECT id FROM b#TEMP WHERE v > 25) AS d"));
    }

    @Test
    void preEvaluatedConstantsAndDummyRow() throws Exception {
        PreparedQuery pi = new QueryPlanner().prepare(conn, 0, "SELECT PI(), UPPER('abc') AS u");
        // PI() is computed at prepare time, so the prepared statement's text already holds its
        // digits.
        assertTrue(pi.getStatement().toString().startsWith("SELECT 3.14159"), pi.getStatement().toString());
        ResultCursor rs = pi.execute(null);
        assertTrue(rs.next());
        assertEquals(Math.PI, rs.getObject(0));
        assertEquals("ABC", rs.getValue(1));
        // A column without an alias is named after its expression text.
        assertEquals("PI()", rs.getColumns()[0].getName());
        assertEquals("u", rs.getColumns()[1].getName());
        // A select without FROM still returns one row; EXISTS is true because b#TEMP has rows.
        assertEquals("3,true", q("SELECT 1 + 2, EXISTS (SELECT 1 FROM b#TEMP)"));
        assertEquals("4.0", q("SELECT SQRT(16) FROM #DUMMY"));
    }

    @Test
    void parameters() throws Exception {
        // ? is filled by position 1 and @n by name. id > 0 keeps every row, and name <> 'one'
        // drops id 1 and the NULL on id 3.
        PreparedQuery p = new QueryPlanner().prepare(conn, 1, "SELECT id FROM a#TEMP WHERE id > ? AND name <> @n ORDER BY id");
        ParamMetadata values = new ParamMetadata();
        values.setValue(1, 0);
        values.setValue("n", "one");
        ResultCursor rs = p.execute(values);
        assertTrue(rs.next());
        assertEquals(2, rs.getObject(0));
        assertFalse(rs.next());
        assertThrows(ProcedureException.class, () -> p.execute(null));
    }

    @Test
    void tempTablesAndLastResultInfo() throws Exception {
        TableLookup lookup = conn.getTableLookup();
        // The lookup finds the same table with or without the #TEMP suffix.
        assertEquals(3, lookup.getRows("a").length);
        // Rows come back in insert order, and the column inserted as name is read here as NAME.
        assertEquals("two", lookup.getRows("a#TEMP")[1].get("NAME"));
        lookup.clearRows("LastResultInfo");
        // setColumns names no table; here it comes between clearRows and addRow for
        // LastResultInfo.
        lookup.setColumns(new ColumnInfo[] { new ColumnInfo("RowId", java.sql.Types.VARCHAR, 30) });
        ParameterSource row = new CaseInsensitiveMultiMap();
        row.set("RowId", "77");
        lookup.addRow("LastResultInfo", row);
        assertEquals("77", q("SELECT RowId FROM LastResultInfo#TEMP"));
        // find returns a cursor already on its first row, so getValue reads b's 20 without calling
        // next().
        ResultCursor found = lookup.find("b#TEMP");
        assertTrue(found.hasRows());
        assertEquals("20", found.getValue(found.indexOf("V")));
        // Only v 20 and 30 are under 35, so two rows are written.
        assertEquals(2, exec("INSERT INTO c#TEMP (id) SELECT id FROM b#TEMP WHERE v < 35"));
        assertEquals("2;3", q("SELECT id FROM c#TEMP ORDER BY id"));
    }
}
