/*
 * Rewrites function calls in a query tree using the supplied translators. When a connection is
 * present, the node's tables are first resolved through it. Set-operation nodes are split
 * recursively, and each leaf block is passed to FunctionRewriter. Any exception is added to the
 * errors list instead of being thrown.
 */
package ZenneVia;

import java.util.List;

final  class ReplacementVisitor  extends AliasRewriteBase {

	
	private final List<FunctionTranslator> targets;
	private DataConnection resolver;
	
	public ReplacementVisitor(AliasMode aliasMode, DataConnection resolver, QueryContext queryContext,
	        List<Exception> out, List<FunctionTranslator> functionTranslator ) {
		super(aliasMode, queryContext, out );
		
		targets = functionTranslator ;
		this.resolver = resolver; 
		
	}	
	

	@Override
	public void visit(QueryNode node, RewriteContext context) {
		
		try
	    {
			TableResolution resolution = null; 
			
			if (resolver != null) resolution = resolver.resolve(node); 
			
			// The node must be a QueryBlock. Otherwise the ClassCastException is caught below and
			// recorded as an error.
			rewriteTree( (QueryBlock) node, targets, resolution);
		}
		catch (Exception ex)
		{
			errors.add(ex); 
		}		
	}
	
	@Override
	protected boolean accepts(QueryNode node) {
		// visitable if the base accepts it or it is a query block
		return isApplicable(node) || (node instanceof  QueryBlock);
	}
	
	
	// if join -> recursive call
    private static QueryBlock rewriteTree( QueryBlock qryb, List<FunctionTranslator> targets, TableResolution resolver ) throws Exception
    {
    	
		// Both sides share the same translators and resolution, and the node itself is returned
		// unchanged.
		if (qryb instanceof  SetOperationNode ) {
			

			SetOperationNode join = (SetOperationNode) qryb;

			QueryBlock leftBlock = join.getLeft();
			QueryBlock rightBlock = join.getRight();
			
			rewriteTree(leftBlock, targets, resolver); 
			rewriteTree(rightBlock, targets,  resolver);
			
			return qryb; 
			
		}
		else {
			// actual rewrite of function 
			new FunctionRewriter (targets, resolver).rewrite(new Query(qryb));
			// Leaf blocks are cast to SelectNode, and a failed cast reaches visit's catch.
			return (SelectNode) qryb;
		}
    	
    }
	

}
