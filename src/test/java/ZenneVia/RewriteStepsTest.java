/*
 * Parses SQL with SqlDialect, runs AliasRewriteBase.rewriteAll against a fixed three-table schema,
 * and compares the text of the rewritten statement. CONTEXT answers column lookups from TABLES, so
 * * expansion, NATURAL joins and USING depend on those column lists and their order. rewrite()
 * throws the first collected error, so tests of rejected SQL expect an exception from it. The
 * nested classes group the cases by clauses, joins, expressions and criteria.
 */
package ZenneVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

// SQL in, the statement after AliasRewriteBase.rewriteAll out
class RewriteStepsTest {
    /**
     * Keys are case-insensitive, so a lookup for "a" finds "A".
     */
    private static final Map<String, String[]> TABLES = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);

    static {
        TABLES.put("A", new String[] { "RowId", "Id", "Name", "x" });
        TABLES.put("B", new String[] { "RowId", "AId", "Name", "x" });
        TABLES.put("T", new String[] { "RowId", "d", "a", "Name" });
    }

    /**
     * Ignores schema and alias and reports every column as VARCHAR with size 0.
     */
    private static final QueryContext CONTEXT = (schema, table, alias) -> {
        String[] names = TABLES.get(table);
        if (names == null) {
            throw ErrorFactory.create("The table {0} does not exist.", table);
        }
        ColumnInfo[] columns = new ColumnInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = new ColumnInfo(names[i], Types.VARCHAR, 0);
        }
        return columns;
    };

    private static String rewrite(String sql) throws Exception {
        QueryNode statement = new SqlDialect().parse(sql);
        List<Exception> errors = new ArrayList<Exception>();
        // Problems are added to errors rather than thrown.
        AliasRewriteBase.rewriteAll(statement, CONTEXT, null, errors);
        if (!errors.isEmpty()) {
            throw errors.get(0);
        }
        return statement.toString();
    }

    @Nested
    class Clauses {
        @Test
        void groupByHavingAndOrderByAliases() throws Exception {
            // The aliases u and c in GROUP BY, HAVING and ORDER BY are replaced by the expressions
            // they name, and the bare alias c gains AS.
            assertEquals("SELECT UPPER(Name) AS u, COUNT(*) AS c FROM A GROUP BY UPPER(Name) HAVING COUNT(*) > 1 "
                    + "ORDER BY UPPER(Name)",
                    rewrite("SELECT UPPER(Name) AS u, COUNT(*) c FROM A GROUP BY u HAVING c > 1 ORDER BY u"));
        }

        @Test
        void asterisks() throws Exception {
            // * lists T's columns in TABLES order; b.* lists only B's columns; a subquery's * uses
            // its output names n and x.
            assertEquals("SELECT RowId, d, a, Name FROM T", rewrite("SELECT * FROM T"));
            assertEquals("SELECT b.RowId, b.AId, b.Name, b.x, a.Name FROM A AS a INNER JOIN B AS b ON a.Id = b.AId",
                    rewrite("SELECT b.*, a.Name FROM A a JOIN B b ON a.Id = b.AId"));
            assertEquals("SELECT n, x FROM (SELECT Name AS n, x FROM A) AS q", rewrite("SELECT * FROM (SELECT Name AS n, x FROM A) q"));
        }

        @Test
        void selectWithoutFromReadsTheDummyRow() throws Exception {
            // A select without FROM is given the one-row #DUMMY source.
            assertEquals("SELECT 'x' AS y FROM #DUMMY", rewrite("SELECT 'x' AS y"));
        }

        @Test
        void limitAndOffset() throws Exception {
            // The LIMIT expression 2 * 5 folds to 10 and OFFSET 0 is dropped; a negative limit is
            // rejected.
            assertEquals("SELECT Name FROM A LIMIT 10", rewrite("SELECT Name FROM A LIMIT 2 * 5 OFFSET 0"));
            assertThrows(ProcedureException.class, () -> rewrite("SELECT Name FROM A LIMIT -1"));
        }
    }

    @Nested
    class Joins {
        @Test
        void fullJoinIsTheUnionOfALeftAndARightJoin() throws Exception {
            // FULL JOIN becomes a UNION of A LEFT JOIN B and B LEFT JOIN A, each keeping the
            // WHERE. ORDER BY b.Name becomes position 2, and it moves, with the LIMIT, inside the
            // q0 subquery.
            assertEquals("SELECT q0.* FROM (SELECT a.Name, b.Name FROM A AS a LEFT JOIN B AS b ON a.Id = b.AId "
                    + "WHERE a.x > 1 UNION SELECT a.Name, b.Name FROM B AS b LEFT JOIN A AS a "
                    + "ON a.Id = b.AId WHERE a.x > 1 ORDER BY 2 LIMIT 5) AS q0",
                    rewrite("SELECT a.Name, b.Name FROM A a FULL JOIN B b ON a.Id = b.AId WHERE a.x > 1 "
                            + "ORDER BY b.Name LIMIT 5"));
        }

        @Test
        void rightJoinsOfAStarSelectStayAndItsParentRuns() throws Exception {
            List<QueryNode> seen = new ArrayList<QueryNode>();
            QueryNode statement = new SqlDialect().parse("SELECT * FROM A a RIGHT JOIN B b ON a.Id = b.AId");
            // The anonymous QueryRewriter acts as the next step and records every node passed to
            // it; a RIGHT JOIN under SELECT * stays as written, yet the statement is still passed
            // on.
            new RightJoinRewriter(new QueryRewriter(null, null) {
                @Override
                public void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) {
                    seen.add(node);
                }
            }, new ArrayList<Exception>()).visit(statement, CONTEXT, RewriteContext.create(statement));
            assertEquals("[SELECT * FROM A AS a RIGHT JOIN B AS b ON a.Id = b.AId]", seen.toString());
        }

        @Test
        void commaJoinGetsTheWhereEqualityAsItsOn() throws Exception {
            // The equality linking the two tables becomes the ON of an INNER JOIN, and the other
            // condition stays in WHERE.
            assertEquals("SELECT a.Name FROM A AS a INNER JOIN B AS b ON a.Id = b.AId WHERE a.x = 'k'",
                    rewrite("SELECT a.Name FROM A a, B b WHERE a.Id = b.AId AND a.x = 'k'"));
        }

        @Test
        void naturalAndRightJoins() throws Exception {
            // A and B share RowId, Name and x, so these become the ON; * lists A's columns, then
            // B's only unshared column, AId.
            assertEquals("SELECT A.RowId, A.Id, A.Name, A.x, B.AId FROM A INNER JOIN B "
                    + "ON A.RowId = B.RowId AND A.Name = B.Name AND A.x = B.x", rewrite("SELECT * FROM A NATURAL JOIN B"));
            // The RIGHT JOIN is turned into a LEFT JOIN with the tables swapped, and USING (x)
            // becomes a.x = b.x.
            assertEquals("SELECT a.Id, b.Name FROM B AS b LEFT JOIN A AS a ON a.x = b.x",
                    rewrite("SELECT a.Id, b.Name FROM A a RIGHT JOIN B b USING (x)"));
        }

        @Test
        void joinCriterionIsPropagated() throws Exception {
            // The ON equality carries the IN list from a.Id over to b.AId.
            assertEquals("SELECT a.Name FROM A AS a INNER JOIN B AS b ON a.Id = b.AId WHERE a.Id IN (1, 2) "
                    + "AND b.AId IN (1, 2)", rewrite("SELECT a.Name FROM A a JOIN B b ON a.Id = b.AId WHERE a.Id IN (1, 2)"));
        }
    }

    @Nested
    class Expressions {
        @Test
        void countDistinct() throws Exception {
            assertEquals("SELECT Name, COUNT_DISTINCT(x) AS n FROM A GROUP BY Name",
                    rewrite("SELECT Name, COUNT(DISTINCT x) AS n FROM A GROUP BY Name"));
        }

        @Test
        void negatedMinAndMax() throws Exception {
            // MIN(-x) is rewritten as -MAX(x) and MAX(-x) as -MIN(x), with m still on the second;
            // a sign change does not affect COUNT, which keeps its argument.
            assertEquals("SELECT NEGATE(MAX(x)), NEGATE(MIN(x)) AS m, COUNT(NEGATE(x)) FROM A",
                    rewrite("SELECT MIN(-x), MAX(-x) m, COUNT(-x) FROM A"));
        }

        @Test
        void extractYearMonth() throws Exception {
            // YEAR_MONTH is year × 100 + month, so March 2024 gives 202403; the column is given
            // the alias EXTRACT.
            assertEquals("SELECT EXPR('+', EXPR('*', DATEPART('YEAR', d), 100), DATEPART('MONTH', d)) AS EXTRACT FROM T",
                    rewrite("SELECT EXTRACT(YEAR_MONTH FROM d) FROM T"));
        }
    }

    @Nested
    class Criteria {
        @Test
        void contradictoryWhere() {
            // x cannot be both 1 and 2, so the rewrite fails and its message names both
            // conditions.
            Exception e = assertThrows(ProcedureException.class, () -> rewrite("SELECT Name FROM A WHERE x = 1 AND x = 2"));
            assertEquals("The WHERE conditions x = 1 and x = 2 contradict each other: no row meets both.", e.getMessage());
        }

        @Test
        void normalizedCombinedAndRowIdTestDropped() throws Exception {
            // 5 < x is flipped to x > 5, NOT Id IS NULL becomes Id IS NOT NULL, the ORs on Name
            // merge into one IN list, and RowId IS NOT NULL is dropped.
            assertEquals("SELECT Name FROM A WHERE x > 5 AND Id IS NOT NULL AND Name IN ('a', 'b', 'c')",
                    rewrite("SELECT Name FROM A WHERE 5 < x AND NOT Id IS NULL AND (Name = 'a' OR Name = 'b' "
                            + "OR Name IN ('c')) AND RowId IS NOT NULL"));
        }
    }
}
