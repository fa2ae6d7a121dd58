/*
 * Joins two query blocks with a set operator, UNION unless setOperator changes it. Its columns are
 * those of the left block, and it has no joins or grouping of its own. accept visits left, then
 * right, then the parent's parts. toSql parenthesizes members where needed to keep their grouping.
 */
package ZenneVia;

/**
 * left UNION [ALL] right.
 */
public class SetOperationNode extends QueryBlock {
    private QueryBlock left;
    private QueryBlock right;
    private SetOperator operator = SetOperator.UNION;

    public SetOperationNode(QueryBlock left, SqlDialect dialect) {
        super(dialect);
        this.left = left;
    }

    public QueryBlock getLeft() {
        return left;
    }

    public QueryBlock getRight() {
        return right;
    }

    public void setRight(QueryBlock right) {
        this.right = right;
    }

    public SetOperator getOperator() {
        return operator;
    }

    public void setOperator(SetOperator operator) {
        this.operator = operator;
    }

    // the columns of a union are those of its first query
    @Override
    public ArgList<SqlExpression> getSelectItems() {
        return left.getSelectItems();
    }

    @Override
    public ArgList<JoinClause> getJoins() {
        return new ArgList<JoinClause>();
    }

    @Override
    public ArgList<SqlExpression> getGroupBy() {
        return new ArgList<SqlExpression>();
    }

    @Override
    public boolean hasSubquery() {
        // setRight must have been called before this method or toSql. Otherwise right is null and
        // they fail; accept alone tolerates a null right.
        return left.hasSubquery() || right.hasSubquery();
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        visitor.visitNode(left);
        visitor.visitNode(right);
        super.accept(visitor);
    }

    @Override
    public void toSql(SqlWriter out) {
        writeMember(out, left, left.hasOrderOrLimit());
        out.append(" ").append(operator.getSql()).append(" ");
        // A nested set operation on the right is parenthesized, so "a UNION (b UNION c)" keeps its
        // grouping. A left-nested chain reads the same without brackets.
        writeMember(out, right, right instanceof SetOperationNode || right.hasOrderOrLimit());
        writeOrderAndLimit(out);
    }

    private static void writeMember(SqlWriter out, QueryBlock q, boolean parenthesize) {
        out.append(parenthesize ? "(" : "");
        q.toSql(out);
        out.append(parenthesize ? ")" : "");
    }

    @Override
    public Object clone() {
        // copyFrom overwrites every field, so the copy shares the same left and right blocks as
        // the source.
        SetOperationNode copy = new SetOperationNode(left, getDialect());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(QueryNode node) {
        super.copyFrom(node);
        SetOperationNode u = (SetOperationNode) node;
        left = u.left;
        right = u.right;
        operator = u.operator;
    }
}
