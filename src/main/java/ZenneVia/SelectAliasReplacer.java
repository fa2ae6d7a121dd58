/*
 * Replaces a column reference whose name equals a select-item alias with a copy of that select
 * item. matches decides whether a column, or any item of an array expression, names such an alias.
 * combine then performs the swap. Both search the select list of the query block held by the
 * shared table context.
 */
package ZenneVia;

/**
 * Rewrites column references into the select items they refer to.
 */
final class SelectAliasReplacer implements ValueOperator {
/*
 * Instantiates a new expression rewriter context.
 *	
 */
public SelectAliasReplacer( TableContext l_context ) {
    context = l_context;
}

/**
 * Matches.
 *
 * @param l_exp1 the exp1
 * @param l_exp2 the exp2
 * @return true, if successful
 */
@Override
public boolean matches( SqlExpression l_exp1, SqlExpression l_exp2 ) {
    // Only the left operand is examined; l_exp2 plays no part in matching.
    if( l_exp1 instanceof ColumnRef ){
    	return matchesColumn( l_exp1 );
    }
	
    // An array matches as soon as one of its items refers to a select alias.
    if( l_exp1 instanceof ArrayExpression ) {
        SqlExpression[] arr = ((ArrayExpression)l_exp1).getItems();
        for( int i = 0; i < arr.length; ++i ) {
            if( matchesColumn( arr[i] ) ){
            	return true;
            }
        }
             
    }
    return false;
}

/**
 * Rewrites the expression.
 *
 * @param l_left the left
 * @param l_exp2 the exp2
 * @return the sql expression
 */
@Override
public SqlExpression combine( SqlExpression l_left, SqlExpression l_exp2 ) {
    if( l_left instanceof ColumnRef ){
    	return rewriteColumn( (ColumnRef)l_left, l_exp2 );
    }
	
    if( l_left instanceof ArrayExpression ) {
        SqlExpression[] arr = ((ArrayExpression)l_left).getItems();
        for( int i = 0; i < arr.length; ++i ) {
        	// Items are replaced in the array returned by getItems, and the same array expression
        	// object is returned.
        	arr[i] = combine( arr[i], l_exp2 );
        }
        return l_left;
    }
    return l_left;
}	


private boolean matchesColumn( SqlExpression l_left ) {
    if( !(l_left instanceof ColumnRef) ){
    	return false;
    }
    
	ColumnRef column = (ColumnRef)l_left;
    // A table-qualified column is kept only when its table alias equals the context alias,
    // ignoring case; an empty context alias accepts any qualifier.
    if( column.getTable() != null ) {
        if( !StringUtils.isNullOrEmpty(context.getAlias()) && 
               !StringUtils.equalsIgnoreCase( column.getTable().getAlias(), context.getAlias() ) ) {
        	return false;
        }
    }
	QueryBlock query = context.getQueryBlock();
    // Comparison ignores case, so a column named total matches an item aliased TOTAL.
    for( SqlExpression item : query.getSelectItems() ) {
	   if( StringUtils.equalsIgnoreCase( column.getName(), item.getAlias() ) ) {
	       return true;
	   }
	}
	return false;
}

private SqlExpression rewriteColumn( ColumnRef column, SqlExpression l_right ) {
    SqlExpression item = null;
    QueryBlock q = context.getQueryBlock();

    // The first select item whose alias matches wins when several share it.
    for( SqlExpression candidate : q.getSelectItems() ) {
        if( StringUtils.equalsIgnoreCase( column.getName(), candidate.getAlias() ) ) {
            item = candidate;
            break;
        }
    }      
    
    // No matching alias leaves the column unchanged, so combine is harmless on a non-matching
    // reference.
    if( null == item ){
    	return column; 
    }  	
    SqlExpression copy = ExpressionCopier.copy( item );
    TableContext table;
    // With joins or a subquery the copy keeps the select item's own table. Otherwise it uses the
    // source table's catalog, schema and name under the column's table alias, or no table if the
    // column was unqualified.
    if( q.getJoins().size() > 0 || q.hasSubquery() ) {
    	table = item.getTable();
    }
    else {
        table = column.getTable();
        if( table != null ) {
            TableContext srcCtx = q.getTable();
            table = TableContext.builder( 
                        srcCtx.getCatalog(), 
                        srcCtx.getSchema(), 
                         srcCtx.getName() )
                        .alias( table.getAlias() )
                        .build();
        }
    }
    // The column's own alias is carried over only when no right-hand expression was given.
    String alias = null != l_right ? null : column.getAlias();	
	ExpressionBuilder builder = new ExpressionBuilder()
			 .expression( copy )
			 .table( table ) 
			 .alias( alias );
	return builder.build();		
} 

/* The table context used in expression rewrite */
private final TableContext context;
}
