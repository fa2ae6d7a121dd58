package ZenneVia;

import java.util.List;

/**
 * Replaces the select-list aliases used in one clause of a SELECT (GROUP BY, ORDER BY or HAVING) by the
 * expressions they name, in the query and its nested queries: SELECT a + b AS s ... ORDER BY s becomes
 * ORDER BY a + b. Only columns written without a table are aliases; the ORDER BY of a UNION names the
 * result columns and stays.
 */
public class ClauseRewriter extends QueryRewriter {
    private final ClauseType clause;

    public ClauseRewriter(QueryRewriter parent, List<Exception> errors, ClauseType clause) {
        super(parent, errors);
        this.clause = clause;
    }

    @Override
    public void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception {
        SelectNode select = selectOf(node, context, rewriteContext);
        // Without a SELECT, the parent is not visited either.
        if (select == null) {
            return;
        }
        // Aliases come only from this SELECT's select list.
        ValueOperator aliases = new SelectAliasReplacer(TableContext.fromNode(select).build());
        if (clause == ClauseType.GROUPBY) {
            ArgList<SqlExpression> groupBy = select.getGroupBy();
            // An indexed loop is used so set can replace each item in place.
            for (int i = 0; i < groupBy.size(); i++) {
                groupBy.set(i, replace(groupBy.get(i), aliases));
            }
        } else if (clause == ClauseType.ORDERBY) {
            for (OrderByItem item : select.getOrderBy()) {
                item.setExpression(replace(item.getExpression(), aliases));
            }
        } else if (clause == ClauseType.HAVING && select.getHaving() != null) {
            select.setHaving((Condition) replace(select.getHaving(), aliases));
        }
        // The parent sees the SELECT after this clause is rewritten.
        if (parent != null) {
            parent.visit(select, context, rewriteContext);
        }
    }

    // the expression with its alias columns replaced, nested queries left as they are
    private static SqlExpression replace(SqlExpression e, final ValueOperator aliases) throws Exception {
        QueryVisitor replacer = new QueryVisitor() {
            @Override
            protected boolean visitNode(QueryNode nested) {
                // Nested queries are not entered, since their names belong to their own select
                // lists.
                return false;
            }

            @Override
            protected SqlExpression rewriteNode(SqlExpression x) throws Exception {
                // Only a bare name is an alias: t.s and computed columns stay.
                if (x instanceof ColumnRef && x.getTable() == null && x.getExpression() == null) {
                    // A bare name matching no alias stays a column.
                    return aliases.matches(x, null) ? aliases.combine(x, null) : x;
                }
                return super.rewriteNode(x);
            }
        };
        return replacer.rewriteNode(e);
    }
}
