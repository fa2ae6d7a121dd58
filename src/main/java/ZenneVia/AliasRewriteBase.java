package ZenneVia;

import java.util.Arrays;
import java.util.List;

/**
 * A rewrite step: one kind of rewrite (its AliasMode) run on the statements the engine executes.
 * visit rewrites a node and collects its errors instead of throwing them; accepts tells the nodes the
 * step applies to. rewriteAll runs every step, in AliasMode order.
 */
public abstract class AliasRewriteBase {
    protected final AliasMode mode;
    // the columns of the tables; null for a step that needs none
    protected final QueryContext context;
    /**
     * This list is shared by all steps, and rewriteAll compares its size before and after each
     * one.
     */
    protected final List<Exception> errors;

    protected AliasRewriteBase(AliasMode mode, QueryContext context, List<Exception> errors) {
        this.mode = mode;
        this.context = context;
        this.errors = errors;
    }

    // rewrites the node in place; errors go to the error list
    public abstract void visit(QueryNode node, RewriteContext rewriteContext);

    // true when the step applies to the node
    protected boolean accepts(QueryNode node) {
        // Subclasses may narrow this; isApplicable is final and stays the base test.
        return isApplicable(node);
    }

    // the steps apply to queries: a SELECT or a UNION
    protected final boolean isApplicable(QueryNode node) {
        return node instanceof QueryBlock;
    }

    /**
     * Runs every rewrite step on the query of a statement (the statement itself, or the SELECT of an INSERT
     * or UPDATE), in AliasMode order, and stops after the first step that reports errors. The statement is
     * changed in place; the errors are added to the list. connection may be null (no function resolution
     * of the tables, constant LIMIT expressions evaluated without it).
     */
    public static void rewriteAll(QueryNode statement, QueryContext context, DataConnection connection,
            List<Exception> errors) {
        // A statement with a body (INSERT or UPDATE) has only its query rewritten.
        QueryNode node = statement.getBody() != null ? statement.getBody() : statement;
        for (AliasMode mode : AliasMode.values()) {
            // Each mode gets a new step object, so no state carries between steps.
            AliasRewriteBase step = create(mode, context, connection, errors);
            // Only errors added by this step stop the loop. Errors already on the list when
            // rewriteAll starts do not.
            int before = errors.size();
            if (step.accepts(node)) {
                step.visit(node, RewriteContext.create(node));
            }
            // Later steps never run on a statement a step reported errors for.
            if (errors.size() > before) {
                return;
            }
        }
    }

    // the step of a mode
    private static AliasRewriteBase create(AliasMode mode, QueryContext context, DataConnection connection,
            List<Exception> errors) {
        switch (mode) {
            case DummyTable:
                return new DummyTableOperation(errors);
            case ReplaceAliasInGroupBy:
            case ReplaceAliasInHaving:
            case ReplaceAliasInOrderBy:
                // One class serves the three alias modes and is told which clause by mode.
                return new AliasRewriter(context, errors, mode);
            case ExpandAsterisk:
                return new ExpandAsteriskVisitor(context, errors);
            case FunctionTranslation:
                // Only FunctionTranslation and OffsetNormalizer get the connection.
                return new ReplacementVisitor(mode, connection, context, errors,
                        Arrays.<FunctionTranslator>asList(new DateExtractTranslator()));
            case Count_Distinct:
                return new CountDistinctNode(context, errors);
            case ImplicitCrossJoin:
            case ImplicitNaturalJoin:
            case ImplicitCommaJoin:
            case ImplicitInnerJoin:
                return new ImplicitJoinVisitor(mode, context, errors);
            case EquiInnerJoin:
                return new EquiInnerJoinRule(context, errors);
            case Criteria:
                return new CriteriaJoinVisitor(context, errors);
            case PropagateJoinCriteria:
                return new PropagateJoinNode(context, errors);
            case MinimizeIsnullKeyColumn:
                return new IsNullMinimizer(context, errors);
            case ContradictoryCriteria:
                return new ContradictoryCriteriaValidator(context, errors);
            case CombineCriteria:
                return new CombineCriteriaFilter(context, errors);
            case FullOuterJoin:
                return new FullOuterJoinOperator(context, errors);
            case RightJoin:
                return new RightJoinVisitor(context, errors);
            case OffsetNormalizer:
                return new OffsetNormalizerRule(context, connection, errors);
            default:
                // Covers OperationExpression, the last constant. A new constant without its own
                // case would also get this step.
                return new OperationExpressionVisitor(context, errors);
        }
    }
}
