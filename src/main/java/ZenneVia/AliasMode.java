package ZenneVia;

/**
 * The rewrite steps, in the order AliasRewriteBase.rewriteAll runs them on a statement.
 */
public enum AliasMode {
    // a SELECT without FROM reads the one-row table #DUMMY
    DummyTable,
    // select-list aliases in GROUP BY, HAVING and ORDER BY become the expressions they name
    ReplaceAliasInGroupBy,
    /**
     * These two and ReplaceAliasInGroupBy share one AliasRewriter, which tells them apart by mode.
     */
    ReplaceAliasInHaving,
    ReplaceAliasInOrderBy,
    // * and t.* become the columns of the tables
    ExpandAsterisk,
    // functions the engine does not have become ones it has (EXTRACT becomes DATEPART arithmetic)
    FunctionTranslation,
    // COUNT(DISTINCT x) becomes COUNT_DISTINCT(x)
    Count_Distinct,
    // CROSS, NATURAL, comma and USING joins become INNER joins with ON conditions
    ImplicitCrossJoin,
    /**
     * Constant order is run order, because rewriteAll walks values(). These join rewrites run
     * before EquiInnerJoin, so it also sees the INNER joins they make.
     */
    ImplicitNaturalJoin,
    ImplicitCommaJoin,
    ImplicitInnerJoin,
    // WHERE column = column tests move into the ON of INNER joins
    EquiInnerJoin,
    // comparisons put the column on the left, NOT goes into the comparison
    Criteria,
    // WHERE tests on a column of an INNER join ON a = b also test the other column
    PropagateJoinCriteria,
    // IS NOT NULL on a row id column is dropped
    MinimizeIsnullKeyColumn,
    // a contradictory WHERE (a = 1 AND a = 2) is an error
    ContradictoryCriteria,
    // column = value tests joined by OR become column IN (values)
    CombineCriteria,
    // FULL joins become the UNION of a LEFT join and a RIGHT join
    FullOuterJoin,
    // RIGHT joins become LEFT joins
    RightJoin,
    // LIMIT and OFFSET become whole numbers
    OffsetNormalizer,
    // operators become EXPR calls; MIN(NEGATE(x)) becomes NEGATE(MAX(x))
    OperationExpression
}
