/*
 * Decides whether a parsed query can be passed down whole, and records by clause type the parts
 * that stop it. The constructor runs collect once on the query's body block. Set operations,
 * subquery or union tables, joins, unsupported WHERE predicates, GROUP BY, HAVING, ORDER BY, LIMIT
 * and OFFSET each lower the support level to None and are filed through add. getSupportLevel and
 * getClauses then read the results. The level stays at Partial only when none of these is found.
 */
package ZenneVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Walks a SQL query and records the clauses that the API cannot handle.
 */
class ClauseCollector implements QueryPushdownInfo {
	/**
	 * setState only ever moves this downward, so from its starting value of Partial it can only
	 * drop to None.
	 */
	private SupportLevel state = SupportLevel.Partial;
	/**
	 * Maps each offending clause type to the objects that caused it. A type can map to an empty
	 * list when add was given null, as for Union, Where and HAVING.
	 */
	Hashtable<ClauseType, List<Object>> clauses = new Hashtable<ClauseType, List<Object>>();
	
	public ClauseCollector(Query query) {
		collect(query);
	}

	@Override
	public SupportLevel getSupportLevel() {
		return state;
	}

	@Override
	public List<Object> getItems() {
		return null;
	}
	
	@Override
	public Hashtable< Object, Object > getMappings() {
		return null;
	}

	@Override
	public Hashtable<ClauseType, List<Object>> getClauses() {
		return this.clauses;
	}
	
	private void collect(Query query) {
	  QueryNode top = query.getStatement();
	  
	  if (query == null || top.getBody() == null)
	    return;
	  
	  QueryBlock block = top.getBody();
	  
	  // Visit each table against which the query will be run.
	  if (block instanceof SetOperationNode) {
	    setState(SupportLevel.None);
	    add(null, ClauseType.Union);
	  } else if (block instanceof SelectNode) {
	    List<TableContext> tables = ((SelectNode)block).getTables();
	    for (TableContext tableContext : tables) {
	      if (!isSimple(tableContext)) {
	        setState(SupportLevel.None);
	        add(tableContext, ClauseType.SubSelect);
	      }
	    }
	  } else {
		  TableContext target = block.getTable();
		  if ( !isSimple(target) ) {
			  setState( SupportLevel.None );
			  add( target, ClauseType.SubSelect );
		  }
	  }
	  
	  // Join table predicates.
	  List<JoinClause> joins = block.getJoins();
	  for (JoinClause item : joins) {
	    setState(SupportLevel.None);
	    add(item, ClauseType.Join);
	  }
	  
	  Condition condition = block.getWhere();
	  if (condition != null) {
	    // isSupported may itself file offending IN comparisons under Where before this call adds
	    // the key. The Where list therefore holds those comparisons, or is empty.
	    if (!isSupported(condition)) {
	      setState(SupportLevel.None);
	      add(null, ClauseType.Where);
	    }
	  }
	  
	  // Grouped columns.
	  List<SqlExpression> group = block.getGroupBy();
	  if (group != null) {
	    for (SqlExpression item : group) {
	      setState(SupportLevel.None);
	      add(item, ClauseType.GROUPBY);
	    }
	  }
	  
	  if (block instanceof SelectNode) {
	    if ( ((SelectNode)block).getHaving() != null ) {
	      setState(SupportLevel.None);
	      add(null, ClauseType.HAVING);
	    }
	  }
	  
	  // Order by columns.
	  List<OrderByItem> order = block.getOrderBy();
	  if (order != null) {
	    for (OrderByItem item : order) {
	      setState(SupportLevel.None);
	      add(item, ClauseType.ORDERBY);
	    }
	  }
	  
	  if (block.getLimit() != null) {
	    setState(SupportLevel.None);
	    add(block.getLimit(), ClauseType.Limit);
	  }
	  
	  if (block.getOffset() != null) {
	    setState(SupportLevel.None);
	    add(block.getOffset(), ClauseType.Offset);
	  }
	  
	}
	
  /**
   * A table is simple unless it is a subquery or a union table.
   */
  private boolean isSimple(TableContext tableContext) {
    // Check for a subquery.
    if (tableContext.isSubquery())
      return false;
    
    // Check for a union table.
    if (tableContext.isUnion())
      return false;
    
    return true;
  }
  
  /**
   * Checks if the API can support the condition. Nested conditions on both
   * sides must be supported, an IN predicate needs a literal or array value,
   * and other predicates must be EQUAL, LIKE or PREDICT TRUE.
   */
  private boolean isSupported(Condition condition) {
    // Returns true for any condition that is neither binary nor a comparison. A binary condition
    // passes when its sides that are conditions pass; a side that is a plain expression is not
    // checked. If one side is an IN comparison whose value is neither a literal nor an array, that
    // comparison is filed under Where and false propagates up.
    if (condition instanceof BinaryCondition) {
      BinaryCondition logical = (BinaryCondition)condition;
      SqlExpression left = logical.getLeft();
      if (left instanceof Condition)
        if (!isSupported((Condition)left))
          return false;
          
      SqlExpression right = logical.getRight();
      if (right instanceof Condition)
        if (!isSupported((Condition)right))
          return false;

    } else if (condition instanceof ComparisonCondition) {
      ComparisonCondition comparison = (ComparisonCondition) condition;
      if (ComparisonOperator.IN == comparison.getOperator()) {
        SqlExpression testValue = comparison.getRight();
        if (!(testValue instanceof SqlLiteral) && !(testValue instanceof ArrayExpression)) {
          add(comparison, ClauseType.Where);
          return false;
        } else {
          return true; 
        }
      } else if (ComparisonOperator.EQUAL == comparison.getOperator() || ComparisonOperator.LIKE == comparison.getOperator() || "PREDICT TRUE".equals(comparison.getOperatorName())) {
      } else {
        return false;
      }
    }
    return true;
  }  
	
	/**
	 * Ranks the levels Complete, then Partial, then None, and never raises the level. Partial is
	 * ignored when the level is None, and Complete is ignored unless the level is already
	 * Complete. None is always applied. Starting from Partial, setState(Complete) changes nothing,
	 * while setState(None) sticks.
	 */
	private void setState( SupportLevel test ) {
	  if ( test == SupportLevel.Partial ) {
	    if ( this.state == SupportLevel.None )
	      return;
	  } else if ( test == SupportLevel.Complete ) {
	    if ( this.state == SupportLevel.None || this.state == SupportLevel.Partial )
	      return;
	  }
	  this.state = test;
	}
	
	/**
	 * Creates the list for a clause type on first use even when obj is null, so getClauses still
	 * reports the type, with nothing in it. Non-null objects are appended, duplicates included.
	 */
	private void add( Object obj, ClauseType clause ) {
	  List<Object> values;
	  if ( !this.clauses.containsKey( clause ) ) {
	    values = new ArrayList<Object>();
	    this.clauses.put( clause, values );
	  } else {
	    values = this.clauses.get( clause );
	  }
	  if ( obj != null )
	    values.add( obj );
	}
}
