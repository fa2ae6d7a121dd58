package ZenneVia;

/**
 * The join of the next table of a FROM chain: type, table, ON condition or USING columns.
 */
public class JoinClause {
    private JoinType joinType;
    private TableContext table;
    private Condition condition;
    private ArgList<String> using;
    private ArgList<String> hints;

    public JoinClause(JoinType joinType, TableContext table, Condition condition, ArgList<String> using,
            ArgList<String> hints) {
        this.joinType = joinType;
        this.table = table;
        this.condition = condition;
        this.using = using;
        this.hints = hints;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinType joinType) {
        this.joinType = joinType;
    }

    public TableContext getTable() {
        return table;
    }

    // the ON condition, or null
    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    // the USING column names, or null
    public ArgList<String> getUsing() {
        return using;
    }

    public ArgList<String> getHints() {
        return hints;
    }

    // writes the join without the joins that follow its table
    void toSql(SqlWriter out) {
        out.append(joinType == JoinType.COMMA ? ", " : " " + joinType.getSql() + " ");
        table.writeSource(out);
        if (condition != null) {
            out.append(" ON ");
            out.writeExpression(condition);
        } else if (using != null) {
            out.append(" USING ").appendNames(using);
        }
    }
}
