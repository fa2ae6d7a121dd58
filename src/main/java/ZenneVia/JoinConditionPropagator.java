package ZenneVia;

import java.util.ArrayList;
import java.util.List;

/**
* Implements limited transitive join condition propagation for join queries.
*/
class JoinConditionPropagator extends QueryRewriter 
{
	public JoinConditionPropagator(QueryRewriter outer, List<Exception> exceptions) 
	{
		super(outer, exceptions);
	}

	/**
	 * Only query blocks are rewritten, and the two sides of a set operation are handled
	 * separately. A block with no FROM or no joins keeps its WHERE after the first rewrite.
	 */
	@Override
 	public void visit(QueryNode node, QueryContext queryContext, RewriteContext ruleContext)
	        throws Exception
	{
		if(false == node instanceof QueryBlock)
			return;

		if(node instanceof SetOperationNode)
		{
			visit(((SetOperationNode)node).getLeft(), queryContext, ruleContext);
			visit(((SetOperationNode)node).getRight(), queryContext, ruleContext);
			return;
		}

		final SelectNode block = (SelectNode)node;

		// Rewrite the block with the rewriting visitor first
		RewritingVisitor visitor = new RewritingVisitor(this, errors, queryContext, ruleContext);
		// Runs before propagation, so propagation sees the block as already rewritten.
		visitor.visitSafely(block);

		if(block.getTable() == null)
			return; // No FROM clause

		// Rewrite the join by transitively propagating the equality conditions
		final ArgList<JoinClause> joins  = block.getJoins();

		if(joins == null || joins.size() == 0)
			return; // Simple SELECT

        // Rewrite simple join conditions
		final Condition originalCondition = block.getWhere();
		final Condition rewrittenCondition = rewriteWhere(joins, originalCondition);
		block.setWhere(rewrittenCondition);
	}

	/**
	* Rewrites the condition using the equalities of inner join conditions.
    */
	private Condition rewriteWhere(ArgList<JoinClause> joins, Condition condition)
	{
		// Collect ON clauses from INNER joins
		List<ColumnEquality> equalities = collectInnerEqualities(joins);
        // With no usable equality, the same condition object is returned.
        if(equalities.isEmpty())
        	return condition;

        return substituteEqualities(condition, equalities);
	}

   /**
    * Substitutes equalities in the condition, handling OR and NOT subtrees separately.
    */
	private static Condition substituteEqualities(Condition condition, List<ColumnEquality> equalities)
	{
		// Each OR branch and each NOT operand is propagated on its own. A value known in one
		// branch does not hold in the other.
		if(condition == null)
			return null;

		// Substitute equality "operands" in additional conditions, create new conditions.
		if(condition instanceof BinaryCondition)
		{
			// In the case of OR conditions, rewrite subtrees,
			// but propagate values only separately inside each subtree
			BinaryCondition orNode = (BinaryCondition)condition;
			if(orNode.getOperator() != LogicalOperator.Or)
				return rewriteConditions(propagateEqualities(condition, equalities), equalities);

			Condition left = substituteEqualities((Condition)orNode.getLeft(), equalities);
			Condition right = substituteEqualities((Condition)orNode.getRight(), equalities);

			return new BinaryCondition(left, LogicalOperator.Or, right);
		}

		if(condition instanceof NotCondition)
		{
			Condition argument = substituteEqualities((Condition)((NotCondition)condition).getOperand(), equalities);

			return new NotCondition(argument);
		}

		return rewriteConditions(propagateEqualities(condition, equalities), equalities);
	}

	/**
    * Propagates equalities into the condition, traversing AND conditions until nothing changes.
    */
	private static Condition propagateEqualities(Condition originalCondition, List<ColumnEquality> equalities)
	{
		// Repeats until a pass adds nothing. Example: ON a.x = b.y with WHERE a.x = 5 adds b.y =
		// 5. The next pass finds a.x already present and stops.
		Condition where = originalCondition;
		boolean changed = true;

		while(changed)
		{
			changed = false;

			List<ComparisonCondition> additionalConditions = new ArrayList<ComparisonCondition>();
			collectInValues(where, additionalConditions);

			// Synthesize new condition using known equality
			for(ColumnEquality equality : equalities)
			{
				for(ComparisonCondition inCondition : additionalConditions)
				{
					ColumnRef column = (ColumnRef)inCondition.getLeft();

					// test all known equalities
					ColumnRef outerColumn = equality.match(column);
					if(outerColumn == null)
						continue;

					// A fresh reference is built from table and name only; the operator and right
					// operand are reused from the matched comparison.
					ColumnRef outerColumnDirect = new ColumnRef(outerColumn.getTable(), outerColumn.getName());
					ComparisonCondition whereItem = new ComparisonCondition(
					        outerColumnDirect, inCondition.getOperator(), null, inCondition.getRight(), null);

					// Any existing comparison on that column blocks the new item, whatever its
					// operator or value and even inside an OR. This keeps at most one added item
					// per column and ends the loop.
					if(containsColumn(where, whereItem))
						continue;

					changed = true;

					if(where == null)
					{
						where = whereItem;
					}
					else
					{
						// aggregate new items with AND
						where = new BinaryCondition(where, LogicalOperator.And, whereItem);
					}
				}
			}
		}

		return where;
	}

	/**
    * Recurses through AND nodes and substitutes equalities inside OR and NOT subtrees.
    */
	private static Condition rewriteConditions(Condition condition, List<ColumnEquality> equalities)
	{
		// Rewrites below AND nodes. OR and NOT subtrees go back to substituteEqualities; other
		// conditions are kept as they are.
		if(condition instanceof BinaryCondition)
		{
			BinaryCondition andNode = (BinaryCondition)condition;

			if(andNode.getOperator() == LogicalOperator.And)
			{
				Condition left = rewriteConditions((Condition)andNode.getLeft(), equalities);
				Condition right = rewriteConditions((Condition)andNode.getRight(), equalities);

				// When neither child changed, the same node is returned and no new tree is built.
				if(left == andNode.getLeft() && right == andNode.getRight())
					return condition;

				return new BinaryCondition(left, LogicalOperator.And, right);
			}

			if(andNode.getOperator() == LogicalOperator.Or)
				return substituteEqualities(condition, equalities);
		}

		if(condition instanceof NotCondition)
		{
			return substituteEqualities(condition, equalities);
		}

		// match condition
		return condition;
	}

	/**
    * Collects column equalities from the ON conditions of inner joins.
    */
	private static List<ColumnEquality> collectInnerEqualities(ArgList<JoinClause> joins)
	{
		// Outer join ON conditions do not hold for null-extended rows, so only INNER joins
		// contribute.
		ArrayList<ColumnEquality> equalities = new ArrayList<ColumnEquality>();

		for(JoinClause join : joins)
		{
			final JoinType joinType = join.getJoinType();

			if(joinType != JoinType.INNER)
				continue;

			Condition onCondition = join.getCondition();
			collectEqualities(onCondition, equalities);
		}

		return equalities;
	}

	private static void collectEqualities(Condition condition, List<ColumnEquality> equalities)
	{
		if(condition == null)
			return;

		// column = column
		if(condition instanceof ComparisonCondition)
		{
			ComparisonCondition matchCondition = (ComparisonCondition)condition;

			// Only column = column with both tables named and different is kept. Same-table
			// equalities and OR subtrees are skipped.
			if(matchCondition.getOperator() != ComparisonOperator.EQUAL || !(matchCondition.getLeft() instanceof ColumnRef)
			        || !(matchCondition.getRight() instanceof ColumnRef))
				return;

			ColumnRef left = (ColumnRef)matchCondition.getLeft();
			ColumnRef right = (ColumnRef)matchCondition.getRight();

			if(left.getTable() == null || right.getTable() == null)
				return;

                    if(!StringUtils.isEqual(left.getTable().getName(), right.getTable().getName()))
			{
				equalities.add(new ColumnEquality(left, right));
			}

			return;
		}

		// Collect equalities inside of AND expressions
		if(condition instanceof BinaryCondition)
		{
			BinaryCondition andNode = (BinaryCondition)condition;
			if(andNode.getOperator() == LogicalOperator.And)
			{
				Condition left = (Condition)andNode.getLeft();
				collectEqualities(left, equalities);

				Condition right = (Condition)andNode.getRight();
				collectEqualities(right, equalities);
			}
		}
	}

	/**
    * Finds all comparisons of a column with values or a list of values.
    */
	private static void collectInValues(Condition condition, List<ComparisonCondition> values)
	{
		// Collects comparisons of a table-qualified column with a literal, under any operator, or
		// IN / NOT IN with a value list. Only AND nodes are descended. propagateEqualities casts
		// the left side to ColumnRef and relies on this.
		if(condition == null)
			return;

		// Add direct column IN (values) predicates
		if(condition instanceof ComparisonCondition)
		{
			ComparisonCondition matchCondition = (ComparisonCondition)condition;

			if(!(matchCondition.getLeft() instanceof ColumnRef))
				return;

			if(((ColumnRef)matchCondition.getLeft()).getTable() == null)
				return;

			if(matchCondition.getRight() instanceof SqlLiteral)
			{
				values.add(matchCondition);
				return;
			}

			if((matchCondition.getOperator() == ComparisonOperator.IN || matchCondition.getOperator() == ComparisonOperator.NOT_IN)
			        && matchCondition.getRight() instanceof ArrayExpression)
			{
				values.add(matchCondition);
				return;
			}
		}

		// Find each condition of the form column in (values) inside of AND expression
		if(condition instanceof BinaryCondition)
		{
			BinaryCondition andNode = (BinaryCondition)condition;
			if(andNode.getOperator() == LogicalOperator.And)
			{
				Condition left = (Condition)andNode.getLeft();
				collectInValues(left, values);

				Condition right = (Condition)andNode.getRight();
				collectInValues(right, values);
			}
		}
	}

    /**
    * Compares two columns to check if they are the same.
    */
	protected static boolean sameColumn(ColumnRef left, ColumnRef right)
	{
		// Columns without a table never match, even when their names are equal.
		if(left == null || right == null)
			return false;

		// compare column names
		if(!StringUtils.isEqual(left.getName(), right.getName()))
			return false;

		// and compare table names
		String ltable = left.getTable() == null ? null : left.getTable().getName();
		String rtable = right.getTable() == null ? null : right.getTable().getName();

		if((ltable == null || rtable == null))
			return false;

		if(!StringUtils.isEqual(ltable, rtable))
			return false;

		return true;
	}

   /**
    * Compares conditions to see if the column already occurred.
    */
	private static boolean containsColumn(Condition condition, ComparisonCondition targetItem)
	{
		// Descends AND and OR nodes alike. NOT subtrees and comparisons whose left side is not a
		// column count as absent.
		if(condition == null)
			return false;

		// direct column
		if(condition instanceof ComparisonCondition)
		{
			ComparisonCondition andItem = (ComparisonCondition)condition;
			if(!(andItem.getLeft() instanceof ColumnRef))
				return false;

			ColumnRef andColumn = (ColumnRef)andItem.getLeft();
			ColumnRef testColumn = (ColumnRef)targetItem.getLeft();

			return sameColumn(andColumn, testColumn);
		}

		if(condition instanceof BinaryCondition)
		{
			BinaryCondition andTree = (BinaryCondition)condition;

			return containsColumn((Condition)andTree.getLeft(), targetItem)
			        || containsColumn((Condition)andTree.getRight(), targetItem);
		}

		return false;
	}
}
