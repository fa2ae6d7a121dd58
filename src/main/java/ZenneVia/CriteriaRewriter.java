package ZenneVia;

/**
 * Puts the comparisons of a statement in the form the providers take them: the column on the left
 * (5 < a becomes a > 5), and NOT taken into a comparison (NOT a = 1 becomes a <> 1, NOT a IS NULL becomes
 * a IS NOT NULL, NOT NOT c becomes c), and a = THIS_QUARTER a test from the period's start (included) to its
 * end (excluded). Each form means the same as the one it replaces.
 */
public class CriteriaRewriter {

    public void rewrite(Query query) throws Exception {
        new QueryVisitor() {
            @Override
            protected SqlExpression rewriteNode(SqlExpression e) throws Exception {
                return normalize(super.rewriteNode(e));
            }
        }.visitNode(query.getStatement());
    }

    private static SqlExpression normalize(SqlExpression e) {
        if (e instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) e;
            ComparisonOperator flipped = flip(c.getOperator());
            if (flipped != null && c.getQuantifier() == null && c.getLeft() instanceof SqlLiteral
                    && c.getRight() instanceof ColumnRef) {
                return new ComparisonCondition(c.getRight(), flipped, null, c.getLeft(), null);
            }
            PeriodBase period = new ThisQuarterPeriod(new QueryEnvironment("yyyy-MM-dd HH:mm:ss"));
            if (c.getOperator() == ComparisonOperator.EQUAL && c.getRight() instanceof ColumnRef
                    && c.getRight().getTable() == null && period.getName().equalsIgnoreCase(c.getRight().getName())) {
                return new BinaryCondition(
                        new ComparisonCondition(c.getLeft(), ComparisonOperator.GREATER_EQUAL, null, period.getStart(), null),
                        LogicalOperator.And,
                        new ComparisonCondition(ExpressionCopier.copy(c.getLeft()), ComparisonOperator.LESS, null, period.getEnd(), null));
            }
        } else if (e instanceof NotCondition) {
            SqlExpression operand = ((NotCondition) e).getOperand();
            if (operand instanceof NotCondition && ((NotCondition) operand).getOperand() instanceof Condition) {
                return ((NotCondition) operand).getOperand();
            }
            if (operand instanceof ComparisonCondition && ((ComparisonCondition) operand).getQuantifier() == null) {
                ComparisonCondition c = (ComparisonCondition) operand;
                return new ComparisonCondition(c.getLeft(), negate(c.getOperator()), null, c.getRight(), c.getEscape());
            }
        }
        return e;
    }

    // the operator of the comparison with its sides swapped, null for those that take no swap
    private static ComparisonOperator flip(ComparisonOperator op) {
        switch (op) {
            case EQUAL:
            case NOT_EQUAL:
                return op;
            case LESS:
                return ComparisonOperator.GREATER;
            case LESS_EQUAL:
                return ComparisonOperator.GREATER_EQUAL;
            case GREATER:
                return ComparisonOperator.LESS;
            case GREATER_EQUAL:
                return ComparisonOperator.LESS_EQUAL;
            default:
                return null;
        }
    }

    // the operator that is true where op is false (and unknown where it is unknown)
    private static ComparisonOperator negate(ComparisonOperator op) {
        switch (op) {
            case EQUAL:
                return ComparisonOperator.NOT_EQUAL;
            case NOT_EQUAL:
                return ComparisonOperator.EQUAL;
            case LESS:
                return ComparisonOperator.GREATER_EQUAL;
            case LESS_EQUAL:
                return ComparisonOperator.GREATER;
            case GREATER:
                return ComparisonOperator.LESS_EQUAL;
            case GREATER_EQUAL:
                return ComparisonOperator.LESS;
            case LIKE:
                return ComparisonOperator.NOT_LIKE;
            case NOT_LIKE:
                return ComparisonOperator.LIKE;
            case IN:
                return ComparisonOperator.NOT_IN;
            case NOT_IN:
                return ComparisonOperator.IN;
            case BETWEEN:
                return ComparisonOperator.NOT_BETWEEN;
            case NOT_BETWEEN:
                return ComparisonOperator.BETWEEN;
            case IS_NULL:
                return ComparisonOperator.IS_NOT_NULL;
            default:
                return ComparisonOperator.IS_NULL;
        }
    }
}
