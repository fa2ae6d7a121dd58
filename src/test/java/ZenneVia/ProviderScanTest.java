/*
 * Runs SQL through a DataConnection whose provider serves two tables, Parent and Child, by
 * rewriting each SELECT it receives onto matching #TEMP tables in a second connection, backing.
 * For each scan, the provider's QueryOperation reports whether the WHERE clause restricts Child by
 * ParentId, and the tests show one fetch per key when it does. Every statement that reaches the
 * provider is recorded in sent, so the tests check both the result and the exact SQL pushed down.
 */
package ZenneVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Provider tables through the seam: what is pushed down, the per-key fetches, DML handed on. */
class ProviderScanTest {
    /**
     * This holds the real data and is new for each test, because JUnit by default creates a new
     * instance for every test method.
     */
    private final DataConnection backing = new DataConnection();
    private final List<String> sent = new ArrayList<String>();
    private DataConnection conn;

    // Parent and Child live as #TEMP tables of another connection; Child is fetched per ParentId
    private final DataProvider provider = new DataProvider() {
        public ColumnInfo[] getColumns(DataConnection c, String schema, String table) throws Exception {
            // The columns come from the #TEMP table, while the reported table name stays the
            // provider's name.
            return backing.getColumns(schema, table + "#TEMP", table);
        }

        public QueryOperation getQueryOperation(DataConnection c, TableContext table) {
            return new QueryOperation() {
                @Override
                public OperationResult execute(ScanRequest scan) throws Exception {
                    request = scan;
                    QueryNode q = scan.getPlan().getQuery();
                    // perKey is true when isRestricted finds a restriction, and getRestriction
                    // below grants one only to Child.ParentId.
                    boolean perKey = q.getWhere() != null && isRestricted(q.getWhere(), connection.getTableDescriptor(q));
                    return new ScanResult(perKey ? ScanStatus.Complete : ScanStatus.None);
                }

                @Override
                protected Object getRestriction(EvalScope scope, TableContext t, String column) {
                    boolean key = t.getName().equals("Child") && column.equalsIgnoreCase("ParentId");
                    return key ? new FetchRestriction(FetchRestriction.Level.Ultimate, -1) : null;
                }
            };
        }

        public ResultCursor execute(DataConnection c, Query query) throws Exception {
            String sql = query.getStatement().toString();
            sent.add(sql);
            // Statements other than SELECT are not run; the message carries the SQL, so tests can
            // see exactly what was handed on.
            if (!(query.getStatement() instanceof SelectNode)) {
                throw new ProcedureException(1, "handed on: " + sql);
            }
            String table = query.getTable().getName();
            // The rewrite keeps aliases and WHERE clauses, so "FROM Child AS c" becomes "FROM
            // Child#TEMP AS c".
            return new QueryPlanner().prepare(backing, 0, sql.replace("FROM " + table, "FROM " + table + "#TEMP")).execute(null);
        }
    };

    private String q(String sql) throws Exception {
        ResultCursor rs = new QueryPlanner().prepare(conn, 0, sql).execute(null);
        StringBuilder out = new StringBuilder();
        while (rs.next()) {
            for (int i = 0; i < rs.getColumns().length; i++) {
                out.append(i > 0 ? "," : out.length() > 0 ? ";" : "").append(rs.getValue(i));
            }
        }
        return out.toString();
    }

    @BeforeEach
    void tables() throws Exception {
        // Child row 9 has no parent, so only a full scan of Child could return it.
        String[] rows = { "Parent (id, name) VALUES (1, 'a')", "Parent (id, name) VALUES (2, 'b')",
            "Parent (id, name) VALUES (3, 'a')", "Child (ParentId, v) VALUES (1, 10)", "Child (ParentId, v) VALUES (2, 20)",
            "Child (ParentId, v) VALUES (2, 21)", "Child (ParentId, v) VALUES (9, 90)" };
        for (String r : rows) {
            // replaceFirst inserts #TEMP before the first " (", turning "Parent (id, name)..."
            // into "Parent#TEMP (id, name)...".
            new QueryPlanner().prepare(backing, 0, "INSERT INTO " + r.replaceFirst(" [(]", "#TEMP (")).execute(null);
        }
        conn = new DataConnection();
        conn.setProvider(provider);
    }

    @Test
    void pushesWhatClauseCollectorAccepts() throws Exception {
        // id > 1 is kept back and checked locally, while the parenthesised OR is pushed down; of
        // the rows named 'a' (ids 1 and 3), only 3 passes.
        assertEquals("3", q("SELECT id FROM Parent WHERE name = 'a' AND id > 1 AND (name LIKE 'a%' OR id IN (1, 2))"));
        assertEquals("[SELECT * FROM Parent WHERE name = 'a' AND (name LIKE 'a%' OR id IN (1, 2))]", sent.toString());
        sent.clear();
        assertEquals("a,2", q("SELECT name, COUNT(*) FROM Parent p WHERE NOT p.name = 'b' GROUP BY name"));
        // NOT and GROUP BY both stay local, so the scan carries only the alias; ids 1 and 3 give
        // a,2.
        assertEquals("[SELECT * FROM Parent AS p]", sent.toString());
    }

    @Test
    void fetchesPerKey() throws Exception {
        assertEquals("10;20;21", q("SELECT v FROM Child WHERE ParentId IN (1, 2) ORDER BY v"));
        // IN (1, 2) becomes one equality fetch per key, and Child 9 is never read.
        assertEquals("[SELECT * FROM Child WHERE ParentId = 1, SELECT * FROM Child WHERE ParentId = 2]", sent.toString());
        sent.clear();
        assertEquals("a,10;b,20;b,21;a,null", q("SELECT p.name, c.v FROM Parent p LEFT JOIN Child c ON c.ParentId = p.id"));
        // One Parent scan runs first, then one Child fetch for each parent id 1, 2 and 3; parent 3
        // has no child, hence a,null.
        assertEquals(4, sent.size(), sent.toString());
        assertEquals("SELECT * FROM Child AS c WHERE c.ParentId = 3", sent.get(3));
    }

    @Test
    void statementsHandedOn() throws Exception {
        Exception e = assertThrows(ProcedureException.class, () -> q("UPDATE Parent SET name = 'z' WHERE id = 1"));
        assertEquals("handed on: UPDATE Parent SET name = 'z' WHERE id = 1", e.getMessage());
        // With no provider set, both the SELECT and the EXEC fail with ProcedureException.
        conn.setProvider(null);
        assertThrows(ProcedureException.class, () -> q("SELECT * FROM Parent"));
        assertThrows(ProcedureException.class, () -> q("EXEC CopySheet @SheetId = '1'"));
    }
}
