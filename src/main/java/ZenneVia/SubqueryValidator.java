package ZenneVia;

import java.util.Set;
import java.util.TreeSet;

/**
 * Checks that a subquery can run on its own, before the query around it: it has no parameters and its
 * qualified columns name only its own tables (it is not correlated through them).
 */
public class SubqueryValidator {

    public static void validate(QueryBlock query) throws Exception {
        final Set<String> tables = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode node) throws Exception {
                if (node instanceof SelectNode) {
                    for (TableContext t : ((SelectNode) node).getTables()) {
                        addTables(t, tables);
                    }
                }
                return super.visitNode(node);
            }
        }.visitNode(query);
        new QueryVisitor() {
            @Override
            protected SqlExpression rewriteNode(SqlExpression e) throws Exception {
                if (e instanceof SqlLiteral && ((SqlLiteral) e).isParameter()) {
                    throw ErrorFactory.create("The subquery has the parameter {0}.", e.getName());
                }
                if (e instanceof ColumnRef && ((ColumnRef) e).getTableName() != null
                        && !tables.contains(((ColumnRef) e).getTableName())) {
                    throw ErrorFactory.create("The subquery refers to the outer column {0}.", e);
                }
                return super.rewriteNode(e);
            }
        }.visitNode(query);
    }

    // the names of a table and of the tables of a parenthesized join
    private static void addTables(TableContext t, Set<String> tables) {
        tables.add(t.getAlias());
        for (TableContext f = t.getFrom(); f != null; f = f.getJoin() == null ? null : f.getJoin().getTable()) {
            addTables(f, tables);
        }
    }
}
