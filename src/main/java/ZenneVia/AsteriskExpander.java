package ZenneVia;

import java.util.List;

/**
 * Expands * and t.* in the select lists of a query and of its nested queries into the columns of the
 * tables (through the QueryContext; a derived table's are its select list), then runs its ColumnResolver
 * on each. * gives the columns of every table of the FROM chain in order, once for the columns a NATURAL
 * or USING join shares; they are qualified when the SELECT reads several tables. A * over a table whose
 * columns are not known stays.
 */
public class AsteriskExpander extends QueryRewriter {

    public AsteriskExpander(ColumnResolver resolver, List<Exception> errors) {
        super(resolver, errors);
    }

    @Override
    public void visit(QueryNode node, QueryContext context, RewriteContext rewriteContext) throws Exception {
        SelectNode select = selectOf(node, context, rewriteContext);
        if (select == null) {
            return;
        }
        TableResolution resolution = new TableResolution(context, null);
        ArgList<SqlExpression> items = new ArgList<SqlExpression>();
        boolean expanded = false;
        for (SqlExpression item : select.getSelectItems()) {
            ArgList<SqlExpression> columns = item instanceof SelectItem ? expand(select, (SelectItem) item, resolution) : null;
            if (columns == null) {
                items.add(item);
            } else {
                items.addAll(columns);
                expanded = true;
            }
        }
        if (expanded) {
            select.setSelectItems(items);
        }
        if (parent != null) {
            parent.visit(select, context, rewriteContext);
        }
    }

    // the columns * or t.* stands for, null when they are not known
    private static ArgList<SqlExpression> expand(SelectNode select, SelectItem star, TableResolution resolution)
            throws Exception {
        ArgList<SqlExpression> columns = new ArgList<SqlExpression>();
        if (select.getTable() == null) {
            return null;
        }
        ArgList<TableContext> tables = TableResolution.leaves(select.getTables());
        if (star.getTable() != null) {
            for (TableContext t : tables) {
                if (TableResolution.refersTo(new ColumnRef(star.getTable(), "*"), t)) {
                    return addColumns(columns, star.getTable(), resolution.getColumnNames(t), null);
                }
            }
            return null;
        }
        ArgList<String> seen = new ArgList<String>();
        for (TableContext t : tables) {
            ArgList<String> names = resolution.getColumnNames(t);
            TableContext qualifier = tables.size() > 1 ? TableContext.named(t.getAlias()).build() : null;
            if (addColumns(columns, qualifier, names, sharedColumns(select, t, seen)) == null) {
                return null;
            }
            seen.addAll(names);
        }
        return columns.isEmpty() ? null : columns;
    }

    private static ArgList<SqlExpression> addColumns(ArgList<SqlExpression> columns, TableContext qualifier,
            ArgList<String> names, ArgList<String> skipped) {
        if (names == null || (qualifier != null && qualifier.getName() == null)) {
            return null;
        }
        for (String name : names) {
            if (skipped == null || !TableResolution.containsIgnoreCase(skipped, name)) {
                columns.add(new ColumnRef(qualifier, name));
            }
        }
        return columns;
    }

    /**
     * The columns of t that * gives only once because its join shares them with the tables before it: the
     * USING columns, or for a NATURAL join those the tables before have. seen collects the column names of
     * the tables so far.
     */
    private static ArgList<String> sharedColumns(SelectNode select, TableContext t, ArgList<String> seen) {
        ArgList<String> shared = new ArgList<String>();
        for (JoinClause j : select.getJoins()) {
            if (j.getTable() == t && j.getUsing() != null) {
                shared.addAll(j.getUsing());
            } else if (j.getTable() == t && j.getJoinType() == JoinType.NATURAL) {
                shared.addAll(seen);
            }
        }
        return shared;
    }
}
