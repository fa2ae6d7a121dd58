package ZenneVia;

import java.util.Map;

/**
 * A table of a FROM clause or the target of a statement: a named table ([catalog.][schema.]name, possibly
 * a #TEMP table), a derived table (a query), or a parenthesized join (from). It is also the head of the
 * join chain: join attaches the next table, whose own join attaches the one after.
 */
public final class TableContext {
    private String catalog;
    private String schema;
    private String name;
    private String alias;
    private QueryBlock queryBlock;
    private TableContext from;
    private JoinClause join;
    private ArgList<String> hints;
    private ArgList<String> columns;
    private Map<String, String> options;

    private TableContext() {
    }

    public static Builder builder(String catalog, String schema, String name) {
        Builder b = new Builder();
        b.table.catalog = catalog;
        b.table.schema = schema;
        b.table.name = name;
        return b;
    }

    public static Builder named(String name) {
        return builder(null, null, name);
    }

    // a derived table
    public static Builder fromNode(QueryBlock query) {
        return builder(null, null, null).queryBlock(query);
    }

    // a table from its written name, e.g. "[CData].[Smartsheet].[Sheet_X]" or "Sheet_X#TEMP"; text that is
    // not a qualified name is taken whole as the name
    public static TableContext parse(String text) {
        try {
            SqlTokenizer tokens = new SqlTokenizer(text);
            TableContext t = QueryParser.parseTableName(tokens);
            if (tokens.isAtEnd()) {
                return t;
            }
        } catch (ProcedureException e) {
            // not a qualified name
        }
        return named(text).build();
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    // the name the table is referred by: its alias, else its name
    public String getAlias() {
        return alias != null ? alias : name;
    }

    public QueryBlock getQueryBlock() {
        return queryBlock;
    }

    // the join chain inside parentheses, or null
    public TableContext getFrom() {
        return from;
    }

    // the join of the next table, or null at the end of the chain
    public JoinClause getJoin() {
        return join;
    }

    public void setJoin(JoinClause join) {
        this.join = join;
    }

    public ArgList<String> getHints() {
        return hints;
    }

    // the column names given after the alias of a derived table: (SELECT ...) AS q (a, b)
    public ArgList<String> getColumns() {
        return columns;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public boolean isSubquery() {
        return queryBlock != null;
    }

    public boolean isUnion() {
        return queryBlock instanceof SetOperationNode;
    }

    // true when a FULL join follows in the chain
    public boolean isFull() {
        for (JoinClause j = join; j != null; j = j.getTable().getJoin()) {
            if (j.getJoinType() == JoinType.FULL) {
                return true;
            }
        }
        return false;
    }

    // visits the derived tables and join conditions of the chain
    void accept(QueryVisitor visitor) throws Exception {
        for (TableContext t = this; t != null; t = t.join == null ? null : t.join.getTable()) {
            if (t.queryBlock != null) {
                visitor.visitNode(t.queryBlock);
            }
            if (t.from != null) {
                t.from.accept(visitor);
            }
            if (t.join != null && t.join.getCondition() != null) {
                t.join.setCondition((Condition) visitor.rewriteNode(t.join.getCondition()));
            }
        }
    }

    // writes the table and the joins of its chain
    public void toSql(SqlWriter out) {
        writeSource(out);
        for (JoinClause j = join; j != null; j = j.getTable().join) {
            j.toSql(out);
        }
    }

    // writes the table alone, with its alias
    void writeSource(SqlWriter out) {
        if (queryBlock != null || from != null) {
            out.append("(");
            if (queryBlock != null) {
                queryBlock.toSql(out);
            } else {
                from.toSql(out);
            }
            out.append(")");
        } else {
            writeQualifiedName(out);
        }
        if (alias != null) {
            out.append(" AS ").appendName(alias);
        }
        if (columns != null) {
            out.append(" ").appendNames(columns);
        }
        if (hints != null) {
            out.append(" WITH (");
            for (int i = 0; i < hints.size(); i++) {
                out.append(i > 0 ? ", " : "").append(hints.get(i));
            }
            out.append(")");
        }
    }

    // writes the name a column qualifier uses: the alias, else the qualified name
    void writeReference(SqlWriter out) {
        if (alias != null) {
            out.appendName(alias);
        } else {
            writeQualifiedName(out);
        }
    }

    private void writeQualifiedName(SqlWriter out) {
        if (catalog != null) {
            out.appendName(catalog).append(".");
        }
        if (schema != null) {
            out.appendName(schema).append(".");
        }
        out.appendName(name);
    }

    @Override
    public String toString() {
        SqlWriter out = SqlWriter.create();
        toSql(out);
        return out.getText();
    }

    /**
     * Builds a TableContext.
     */
    public static final class Builder {
        private final TableContext table = new TableContext();

        public Builder alias(String alias) {
            table.alias = alias;
            return this;
        }

        public Builder join(JoinClause join) {
            table.join = join;
            return this;
        }

        public Builder from(TableContext from) {
            table.from = from;
            return this;
        }

        public Builder queryBlock(QueryBlock queryBlock) {
            table.queryBlock = queryBlock;
            return this;
        }

        public Builder hints(ArgList<String> hints) {
            table.hints = hints;
            return this;
        }

        public Builder columns(ArgList<String> columns) {
            table.columns = columns;
            return this;
        }

        public Builder options(Map<String, String> options) {
            table.options = options;
            return this;
        }

        public TableContext build() {
            return table;
        }
    }
}
