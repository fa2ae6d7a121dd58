/*
 * A rewrite pass that accepts QueryBlock nodes and hands each visited node to a fresh
 * DummyRowVisitor sharing this pass's error list.
 */
package ZenneVia;

import java.util.List;

public final class DummyTableOperation extends AliasRewriteBase {
    public DummyTableOperation(List<Exception> errors) {
        super(AliasMode.DummyTable, null, errors);
    }

    @Override
    public void visit(QueryNode node, RewriteContext ctx) {
        DummyRowVisitor dummy = new DummyRowVisitor(null, this.errors);
        dummy.rewrite(node, null, ctx);
    }

    @Override
    protected boolean accepts(QueryNode node) {
        return node instanceof QueryBlock;
    }
}
