/*
 * A rewrite pass that runs a MinMaxNegateSimplifier over query blocks and set-operation nodes,
 * recording any exception in the shared errors list instead of throwing it.
 */
package ZenneVia;

import java.util.List;

public final class OperationExpressionVisitor extends AliasRewriteBase {
	public OperationExpressionVisitor(QueryContext context,
			List<Exception> errors) {
		super(AliasMode.OperationExpression, context, errors);
	}

	@Override
	public void visit(QueryNode node, RewriteContext rc) {

		try {
			MinMaxNegateSimplifier sn = new MinMaxNegateSimplifier();
			sn.rewriteQuery(new Query(node));
		} catch (Exception e) {
			errors.add(e);
		}
	}

	@Override
	protected boolean accepts(QueryNode node) {
		return (node instanceof QueryBlock) || (node instanceof SetOperationNode);
	}
}
