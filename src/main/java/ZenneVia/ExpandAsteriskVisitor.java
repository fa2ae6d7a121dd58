package ZenneVia;

import java.util.List;

/**
 * Visitor to expand the asterisk() operator and the select * to specific
 * columns names.
 */
final class ExpandAsteriskVisitor extends AliasRewriteBase {
	public ExpandAsteriskVisitor(QueryContext context, List<Exception> errors) {
		super(AliasMode.ExpandAsterisk, context, errors);
	}

	@Override
	public void visit(QueryNode node, RewriteContext rc) {
		// A fresh resolver and expander are built on every visit, and both share the errors list.
		ColumnResolver resolver = new ColumnResolver(null, errors, true);
		AsteriskExpander expander = new AsteriskExpander(resolver, errors);
		// A node that is not a QueryBlock raises ClassCastException here.
		expander.rewrite((QueryBlock) node, context, rc);
	}

	@Override
	protected boolean accepts(QueryNode node) {
		return isApplicable(node);
	}
}
