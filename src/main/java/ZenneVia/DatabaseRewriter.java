package ZenneVia;

import java.util.ArrayList;

/**
 * Sets the database (the catalog) of the tables a statement names, for a client that reaches one database
 * through the MySQL protocol. The mode is a sum of flags: 1 removes the database and schema the statement
 * writes on its tables (and on its column qualifiers); 2 puts the database given by setDatabase on them.
 * #TEMP tables and derived tables keep their names.
 */
public class DatabaseRewriter extends QueryRewriter {
    private static final int REMOVE = 1;
    private static final int SET = 2;

    private final int mode;
    private String database;

    public DatabaseRewriter(QueryRewriter parent, int mode) {
        super(parent, new ArrayList<Exception>());
        this.mode = mode;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    @Override
    public void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception {
        if (node instanceof DmlStatement) {
            DmlStatement dml = (DmlStatement) node;
            if (dml.getTable() != null) {
                dml.setTable(rename(dml.getTable()));
            }
        }
        if (node.getBody() != null && node.getBody() != node) {
            visit(node.getBody(), context, rewriteContext);
        } else if (node instanceof SetOperationNode) {
            visit(((SetOperationNode) node).getLeft(), context, rewriteContext);
            visit(((SetOperationNode) node).getRight(), context, rewriteContext);
        } else if (node instanceof SelectNode) {
            SelectNode select = (SelectNode) node;
            new RewritingVisitor(this, errors, context, rewriteContext).visitSafely(select);
            if (select.getTable() != null) {
                select.setTable(rename(select.getTable()));
            }
            if ((mode & REMOVE) != 0) {
                unqualify(select);
            }
        }
        if (parent != null) {
            parent.visit(node, context, rewriteContext);
        }
    }

    // the table with its database set, followed by the joined tables with theirs
    private TableContext rename(TableContext t) {
        TableContext renamed = t;
        if (t.getName() != null && !t.isSubquery() && !TableLookup.isTemp(t.getName())) {
            String catalog = (mode & SET) != 0 ? database : (mode & REMOVE) != 0 ? null : t.getCatalog();
            String schema = (mode & REMOVE) != 0 ? null : t.getSchema();
            renamed = ExpressionCopier.copyTable(t, catalog, schema);
        } else if (t.getFrom() != null) {
            renamed = TableContext.builder(null, null, null).from(rename(t.getFrom())).alias(t.getAlias()).build();
        }
        JoinClause join = t.getJoin();
        if (join != null) {
            renamed.setJoin(new JoinClause(join.getJoinType(), rename(join.getTable()), join.getCondition(),
                    join.getUsing(), join.getHints()));
        }
        return renamed;
    }

    // column qualifiers db.table become table
    private static void unqualify(SelectNode select) throws Exception {
        new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode nested) throws Exception {
                return nested == select && super.visitNode(nested);
            }

            @Override
            protected SqlExpression rewriteNode(SqlExpression e) throws Exception {
                TableContext q = e instanceof ColumnRef ? e.getTable() : null;
                if (q != null && (q.getSchema() != null || q.getCatalog() != null)) {
                    ((ColumnRef) e).setTable(TableContext.named(q.getName()).build());
                }
                return super.rewriteNode(e);
            }
        }.visitNode(select);
    }
}
