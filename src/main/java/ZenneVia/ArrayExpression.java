package ZenneVia;

import java.util.Arrays;

/**
 * A list of values: the list of IN (a, b, c) and the bounds of BETWEEN.
 */
public class ArrayExpression extends SqlExpression {
    private SqlExpression[] items;

    public ArrayExpression(SqlExpression[] items) {
        this.items = items;
    }

    // the items themselves: setting an element changes the list
    public SqlExpression[] getItems() {
        return items;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        for (int i = 0; i < items.length; i++) {
            items[i] = visitor.rewriteNode(items[i]);
        }
    }

    @Override
    public void toSql(SqlWriter out) {
        out.append("(");
        out.writeList(Arrays.asList(items));
        out.append(")");
    }
}
