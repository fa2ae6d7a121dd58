package ZenneVia;

import java.util.List;

/**
 * Replaces aliases in the GROUP BY, ORDER BY or HAVING clause,
 * depending on the rewrite mode.
 */
public final class AliasRewriter extends AliasRewriteBase {
	/**
	 * Constructor
	 * @param l_context
	 * @param l_errorBuffer
	 * @param aliasMode
	 */
	public AliasRewriter( QueryContext l_context, List<Exception> l_errorBuffer, AliasMode aliasMode ) {
		super( aliasMode, l_context, l_errorBuffer );
	}


	@Override
	protected boolean accepts(QueryNode l_node) {
		return isApplicable( l_node );
	}

	
	@Override
	public void visit( QueryNode l_combinedQuery, RewriteContext l_context ) {
		ClauseType ct;
		// Only the GROUP BY and ORDER BY modes are tested by name; every other mode rewrites the
		// HAVING clause.
		if(mode == AliasMode.ReplaceAliasInGroupBy){
			ct = ClauseType.GROUPBY;
		}
		else if(mode == AliasMode.ReplaceAliasInOrderBy){
			ct = ClauseType.ORDERBY;
		}
		else{
			ct = ClauseType.HAVING;
		}
		// The clause rewriter gets the shared error list, so rewrite errors are collected there.
		ClauseRewriter ar = new ClauseRewriter( null, errors, ct );
		ar.rewrite( l_combinedQuery, context, l_context );
	}	
}
