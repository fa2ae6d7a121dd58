package ZenneVia;

/**
 * A join condition left = right between two columns: each column stands for the other.
 */
public class ColumnEquality {
    private final ColumnRef left;
    private final ColumnRef right;

    public ColumnEquality(ColumnRef left, ColumnRef right) {
        this.left = left;
        this.right = right;
    }

    // the other column of the equality when column is one of them, else null
    public ColumnRef match(ColumnRef column) {
        if (JoinConditionPropagator.sameColumn(column, left)) {
            return right;
        }
        return JoinConditionPropagator.sameColumn(column, right) ? left : null;
    }
}
