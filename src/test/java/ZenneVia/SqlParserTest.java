/*
 * Parses SQL with SqlDialect or MysqlDialect, writes it back, and checks both the canonical text
 * and the parsed tree. roundTrip() also parses the canonical text again and expects it unchanged,
 * so every expected string must survive parse then toString as is. The canonical form upper-cases
 * keywords and function names, adds AS before aliases, puts quoted names in brackets and drops
 * OUTER. The tests cover select clauses, joins, expressions, set operations, data-changing
 * statements, EXEC, quoting, a dialect hook, MySQL admin statements with masked credentials, and
 * the syntax-error message.
 */
package ZenneVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SqlParserTest {

    private static QueryNode parse(String sql) throws Exception {
        return new SqlDialect().parse(sql);
    }

    // parses sql, writes it back as expected, and reads that back to the same text
    private static QueryNode roundTrip(String sql, String expected) throws Exception {
        QueryNode node = parse(sql);
        assertEquals(expected, node.toString());
        // Parsing the expected text again shows the writer's output can be read back to the same
        // statement.
        assertEquals(expected, parse(expected).toString());
        return node;
    }

    @Test
    void selectClauses() throws Exception {
        // The parentheses around the OR are kept because it sits inside an AND; the bracketed
        // [Total Cost] is kept as written.
        SelectNode s = (SelectNode) roundTrip(
                "select distinct s.Name as n, count(*) c, [Total Cost] from Sheet_Orders s "
                        + "where s.Price between 1 and 10 and (Name like 'a%' or Id in (1, 2)) and not x is null "
                        + "group by s.Name having count(*) > 1 order by c desc limit 10 offset 5",
                "SELECT DISTINCT s.Name AS n, COUNT(*) AS c, [Total Cost] FROM Sheet_Orders AS s "
                        + "WHERE s.Price BETWEEN 1 AND 10 AND (Name LIKE 'a%' OR Id IN (1, 2)) AND NOT x IS NULL "
                        + "GROUP BY s.Name HAVING COUNT(*) > 1 ORDER BY c DESC LIMIT 10 OFFSET 5");
        assertTrue(s.isDistinct());
        assertEquals("Sheet_Orders", s.getTable().getName());
        assertEquals("n", s.getSelectItems().get(0).getAlias());
        assertEquals(1, s.getGroupBy().size());
        // LIMIT offset, count is rewritten as LIMIT count OFFSET offset: 5, 10 becomes LIMIT 10
        // OFFSET 5.
        roundTrip("SELECT a FROM t LIMIT 5, 10", "SELECT a FROM t LIMIT 10 OFFSET 5");
    }

    @Test
    void joins() throws Exception {
        // RIGHT OUTER becomes RIGHT, != becomes <>, a bare JOIN becomes INNER JOIN, and the
        // subquery alias gains AS.
        SelectNode s = (SelectNode) roundTrip(
                "SELECT * FROM a, b CROSS JOIN c NATURAL JOIN d RIGHT OUTER JOIN e USING (k) "
                        + "FULL JOIN (SELECT x FROM f) q ON q.x = a.x JOIN g ON g.y != a.y",
                "SELECT * FROM a, b CROSS JOIN c NATURAL JOIN d RIGHT JOIN e USING (k) "
                        + "FULL JOIN (SELECT x FROM f) AS q ON q.x = a.x INNER JOIN g ON g.y <> a.y");
        // Six joins follow the leading table a: the comma join to b, then c, d, e, q and g.
        assertEquals(6, s.getJoins().size());
        assertEquals(JoinType.COMMA, s.getJoins().get(0).getJoinType());
        // With a FULL JOIN in the chain, the leading table a reports isFull.
        assertTrue(s.getTable().isFull());
        assertTrue(s.hasSubquery());
        // The first join-column entry comes from ON q.x = a.x, so its right table has the alias q.
        assertEquals("q", s.getJoinColumns().get(0).getRightTable().getAlias());
    }

    @Test
    void expressionsAndSubqueries() throws Exception {
        // Unary minus is written as NEGATE(c), a - (b - c) keeps its parentheses, and the doubled
        // quote in 'O''Brien' is kept.
        SelectNode s = (SelectNode) roundTrip(
                "SELECT COUNT(DISTINCT Name), EXTRACT(year FROM d), (a + b) * -c, a - (b - c), 'O''Brien', t.*, "
                        + "1 + 2 AS s, ? FROM t WHERE EXISTS (SELECT 1 FROM u WHERE u.id = t.id) "
                        + "AND y IN (SELECT z FROM v) AND @p <> ALL (SELECT w FROM v) AND n NOT LIKE 'x!%' ESCAPE '!'",
                "SELECT COUNT(DISTINCT Name), EXTRACT(YEAR FROM d), (a + b) * NEGATE(c), a - (b - c), 'O''Brien', t.*, "
                        + "1 + 2 AS s, ? FROM t WHERE EXISTS (SELECT 1 FROM u WHERE u.id = t.id) "
                        + "AND y IN (SELECT z FROM v) AND @p <> ALL (SELECT w FROM v) AND n NOT LIKE 'x!%' ESCAPE '!'");
        FunctionCall count = (FunctionCall) s.getSelectItems().get(0);
        // DISTINCT is kept as the first argument of COUNT, and EXTRACT's unit becomes a literal
        // first argument, upper-cased to YEAR.
        assertEquals("DISTINCT", count.getArguments().get(0).getName());
        assertEquals("YEAR", ((FunctionCall) s.getSelectItems().get(1)).getArguments().get(0).getValue().asString(null));
        // An aliased expression is wrapped in a NamedFunction, and getExpression returns the inner
        // BinaryExpression.
        assertTrue(s.getSelectItems().get(6) instanceof NamedFunction);
        assertEquals("+", ((BinaryExpression) s.getSelectItems().get(6).getExpression()).getOperator());
    }

    @Test
    void union() throws Exception {
        // The parenthesized right side nests as its own SetOperationNode, and the ORDER BY belongs
        // to the outer UNION ALL.
        SetOperationNode u = (SetOperationNode) roundTrip(
                "SELECT a FROM t UNION ALL (SELECT a FROM u UNION SELECT b FROM w) ORDER BY a",
                "SELECT a FROM t UNION ALL (SELECT a FROM u UNION SELECT b FROM w) ORDER BY a");
        assertEquals(SetOperator.UNION_ALL, u.getOperator());
        assertTrue(u.getRight() instanceof SetOperationNode);
        assertEquals(1, u.getOrderBy().size());
    }

    @Test
    void insertUpsertUpdateDelete() throws Exception {
        Query insert = new Query(roundTrip("insert into Sheet_X (A, [B C]) values ('x', 2)",
                "INSERT INTO Sheet_X (A, [B C]) VALUES ('x', 2)"));
        // VALUES items can be read back as literal values.
        assertEquals("x", insert.insertClause().getItems().get(0).getValue().asString(null));
        Query copy = new Query(roundTrip("INSERT INTO Sheet_X (A) SELECT A FROM Sheet_X#TEMP",
                "INSERT INTO Sheet_X (A) SELECT A FROM Sheet_X#TEMP"));
        assertEquals("Sheet_X#TEMP", copy.insertClause().getQuery().getTable().getName());
        Query upsert = new Query(roundTrip("UPSERT INTO Sheet_X (ExternalIdColumn, A) VALUES ('k', ?)",
                "UPSERT INTO Sheet_X (ExternalIdColumn, A) VALUES ('k', ?)"));
        assertTrue(upsert.getStatement() instanceof UpsertStatement);
        Query update = new Query(roundTrip("UPDATE Sheet_X SET A = 'y', B = B + 1 WHERE Id = @id",
                "UPDATE Sheet_X SET A = 'y', B = B + 1 WHERE Id = @id"));
        assertEquals("Sheet_X", update.getTable().getName());
        assertNull(update.insertClause());
        roundTrip("UPDATE Sheet_X (Id, A) SELECT Id, A FROM Sheet_X#TEMP",
                "UPDATE Sheet_X (Id, A) SELECT Id, A FROM Sheet_X#TEMP");
        // EXISTS without parentheses around the subquery is accepted, and the subquery is written
        // back inside parentheses.
        Query delete = new Query(roundTrip("DELETE FROM Sheet_X WHERE EXISTS SELECT Id FROM Sheet_X#TEMP",
                "DELETE FROM Sheet_X WHERE EXISTS (SELECT Id FROM Sheet_X#TEMP)"));
        assertEquals("Sheet_X#TEMP", delete.getWhere().getSubquery().getTable().getName());
    }

    @Test
    void exec() throws Exception {
        // EXECUTE becomes EXEC, and NewName is written with '@' added, yet getName returns it
        // without one.
        ExecStatement e = (ExecStatement) roundTrip("EXECUTE CopySheet @SheetId = '1', NewName = 'c'",
                "EXEC CopySheet @SheetId = '1', @NewName = 'c'");
        assertEquals("NewName", e.getParameters().get(1).getName());
        // The call escape syntax becomes EXEC with positional placeholders.
        roundTrip("{call CopySheet(?, ?)}", "EXEC CopySheet ?, ?");
    }

    @Test
    void quotedNamesAndLiterals() throws Exception {
        // Double quotes, backticks and brackets all become brackets unless the name needs none,
        // like c; ']' inside a name is doubled, and the #TEMP suffix moves inside the table's
        // brackets.
        roundTrip("SELECT \"a b\", `c`, [d]]e], [select], TRUE, NULL, {ts '2024-01-01 00:00:00'} FROM [My Sheet]#TEMP",
                "SELECT [a b], c, [d]]e], [select], TRUE, NULL, {ts '2024-01-01 00:00:00'} FROM [My Sheet#TEMP]");
        SelectNode s = (SelectNode) parse("SELECT a FROM t WHERE b = ?");
        ((SqlLiteral) ((ComparisonCondition) s.getWhere()).getRight()).setValue(new TypedValue(DataType.STRING, "it's"));
        SqlWriter writer = SqlWriter.create();
        writer.getOptions().setInlineLiterals(true);
        writer.write(s);
        assertEquals("SELECT a FROM t WHERE b = 'it''s'", writer.getText());
        assertEquals("SELECT a FROM t WHERE b = ?", s.toString());
    }

    @Test
    void dialectHook() throws Exception {
        SqlDialect dialect = new SqlDialect() {
            @Override
            public SqlExpression parseCustomExpression(SqlTokenizer tokens) {
                // Returning null falls back to the normal grammar; here @@version is taken as a
                // string literal.
                return tokens.current().is("@@version") ? new SqlLiteral(DataType.STRING, tokens.next().text) : null;
            }
        };
        assertEquals("SELECT '@@version', x", dialect.parse("SELECT @@version, x").toString());
    }

    @Test
    void mysqlStatements() throws Exception {
        SqlDialect mysql = MysqlDialect.getInstance();
        // Each case is also parsed again from its canonical form. Canonical forms quote user@host
        // parts, expand desc to DESCRIBE, give unscoped SET variables @@SESSION, add SAVEPOINT to
        // ROLLBACK TO, drop the trailing ';', and show passwords as '*****'.
        String[][] cases = {
            { "show full tables from db like 'a%'", "SHOW FULL TABLES FROM db LIKE 'a%'" },
            { "SHOW COLUMNS IN t IN db WHERE Field = 'x'", "SHOW COLUMNS FROM t FROM db WHERE Field = 'x'" },
            { "SHOW CREATE TABLE db.t", "SHOW CREATE TABLE db.t" },
            { "SHOW GRANTS FOR root@localhost", "SHOW GRANTS FOR 'root'@'localhost'" },
            { "desc db.t 'I%'", "DESCRIBE db.t 'I%'" },
            { "EXPLAIN SELECT a FROM t", "EXPLAIN SELECT a FROM t" },
            { "SET NAMES utf8mb4 COLLATE utf8mb4_bin", "SET NAMES 'utf8mb4' COLLATE 'utf8mb4_bin'" },
            { "SET autocommit = 1, @@GLOBAL.x = ON, @v = 'a', LOCAL sql_mode = ''",
                "SET @@SESSION.autocommit = 1, @@GLOBAL.x = 'ON', @v = 'a', @@SESSION.sql_mode = ''" },
            { "SET SESSION TRANSACTION ISOLATION LEVEL READ COMMITTED, READ ONLY",
                "SET SESSION TRANSACTION ISOLATION LEVEL READ COMMITTED, READ ONLY" },
            { "use db", "USE db" },
            { "start transaction read only, with consistent snapshot",
                "START TRANSACTION READ ONLY, WITH CONSISTENT SNAPSHOT" },
            { "ROLLBACK WORK TO s1", "ROLLBACK WORK TO SAVEPOINT s1" },
            { "LOCK TABLES t READ, u AS x LOW_PRIORITY WRITE", "LOCK TABLES t READ, u AS x LOW_PRIORITY WRITE" },
            { "DROP USER IF EXISTS a@'%', 'b'", "DROP USER IF EXISTS 'a'@'%', 'b'" },
            { "GRANT SELECT, UPDATE (a, b) ON TABLE db.* TO u@h WITH GRANT OPTION;",
                "GRANT SELECT, UPDATE (a, b) ON TABLE db.* TO 'u'@'h' WITH GRANT OPTION" },
            { "REVOKE ALL PRIVILEGES ON *.* FROM 'u'@'%'", "REVOKE ALL PRIVILEGES ON *.* FROM 'u'@'%'" },
            { "/*!40101 SET NAMES utf8 */;", "/*!40101 SET NAMES utf8 */" },
            { "CREATE USER IF NOT EXISTS 'u'@'%' IDENTIFIED BY 'secret'", "CREATE USER IF NOT EXISTS u IDENTIFIED BY '*****'" },
            { "ALTER USER u IDENTIFIED BY 'secret'", "ALTER USER u IDENTIFIED BY '*****'" },
            { "ALTER USER IF EXISTS u@localhost IDENTIFIED BY 'secret'", "ALTER USER IF EXISTS u IDENTIFIED BY '*****'" },
            { "ALTER DATABASE d DBURL = 'User=a;Password=p'", "ALTER DATABASE d DBURL = 'User=a;Password=*****'" },
            { "CREATE DATABASE IF NOT EXISTS d DRIVER = 'x.Driver', DBURL = 'Password=p'",
                "CREATE DATABASE IF NOT EXISTS d DRIVER = 'x.Driver', DBURL = 'Password=*****'" } };
        for (String[] c : cases) {
            assertEquals(c[1], mysql.toSql(mysql.parse(c[0])), c[0]);
            assertEquals(c[1], mysql.toSql(mysql.parse(c[1])), c[1]);
        }
        // A bare system variable followed by LIMIT parses as a LimitClause whose catalog holds the
        // scope.
        LimitClause variable = (LimitClause) mysql.parse("@@SESSION.sql_mode LIMIT 5, 10");
        assertEquals("SESSION", variable.getCatalog());
        assertEquals("sql_mode", variable.getName());
        // In a select, @@session.autocommit becomes a function call whose argument is the variable
        // name and whose alias is the original text.
        FunctionCall f = (FunctionCall) ((SelectNode) mysql.parse("SELECT @@session.autocommit")).getSelectItems().get(0);
        assertEquals("autocommit", f.getArguments().get(0).getValue().asString(null));
        assertEquals("@@session.autocommit", f.getAlias());
        assertTrue(mysql.parse("HELP 'contents'") instanceof TreeNodeCopy);
        assertTrue(mysql.parse("COMMIT") instanceof TransactionStatement);
        // This dialect rejects DELETE with LIMIT.
        assertThrows(ProcedureException.class, () -> mysql.parse("DELETE FROM t WHERE a = 1 LIMIT 1"));
    }

    @Test
    void syntaxError() {
        Exception e = assertThrows(ProcedureException.class, () -> parse("SELECT a FROM WHERE b = 1"));
        // The position is a 0-based character offset: "SELECT a FROM " is 14 characters, so WHERE
        // starts at 14.
        assertEquals("Syntax error: expected a name but found 'WHERE' at position 14.", e.getMessage());
    }
}
