package ZenneVia;

import java.util.List;

/**
 * The row an expression is evaluated against: the columns of the FROM tables with the values of one row,
 * the rows of its group when the query groups, and the scope of the enclosing query (for correlated
 * subqueries).
 */
public class EvalScope {
    final EvalScope parent;
    final QueryExecutor.Rows columns;
    final Object[] row;
    // the rows of the group, null when the query does not group
    final List<Object[]> group;
    final int depth;

    EvalScope(EvalScope parent, QueryExecutor.Rows columns, Object[] row, List<Object[]> group) {
        this.parent = parent;
        this.columns = columns;
        this.row = row;
        this.group = group;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    // the same columns with another row, outside any group
    EvalScope withRow(Object[] other) {
        return new EvalScope(parent, columns, other, null);
    }
}
