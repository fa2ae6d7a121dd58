/*
 * A rewrite pass that hands each accepted query block to a fresh RightJoinRewriter sharing this
 * pass's error list.
 */
package ZenneVia;

import java.util.List;

final class RightJoinVisitor extends AliasRewriteBase {

	public RightJoinVisitor(QueryContext context, List<Exception> errors) {
		super(AliasMode.RightJoin, context, errors);
	}

	@Override
	public void visit(QueryNode node, RewriteContext rc) {
		new RightJoinRewriter(null, errors).rewrite((QueryBlock) node, context, rc);
	}

	@Override
	protected boolean accepts(QueryNode node) {
		return isApplicable(node);
	}
}
