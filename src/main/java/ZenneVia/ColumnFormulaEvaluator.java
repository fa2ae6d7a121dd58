/*
 * Rewrites a SELECT statement's expressions, replacing functions and binary expressions that can
 * be computed up front with literals. EXISTS subqueries in the column list become true or false by
 * running them once. Replaced select items keep a name: a folded item becomes an aliased literal,
 * and a column reference keeps its wrapper while only its function is rewritten. Anything that
 * cannot be evaluated falls through to the base rewriter unchanged. One execution context is built
 * on first use and reused afterwards.
 */
package ZenneVia;

/**
 * Pre-evaluates constant functions and EXISTS subqueries in the column list of a SELECT statement,
 * replacing them with literals.
 */
public class ColumnFormulaEvaluator extends ExpressionRewriter {

    private final DataConnection connection;
    private ExecutionContext context;
    private FunctionResolver resolver;

    public ColumnFormulaEvaluator(DataConnection connection) {
        this.connection = connection;
        // The resolver is fetched once here and used for every expression this rewriter sees.
        this.resolver = connection.getFunctionResolver();
    }

    @Override
    protected SqlExpression rewriteExpression(SqlExpression expr) throws Exception {
        // tryEvaluate returns null when the value cannot be computed before the query runs, and
        // the expression then goes to the base rewriter at the end.
        if ((expr instanceof FunctionCall) || (expr instanceof NamedFunction) || (expr instanceof BinaryExpression)) {
            SqlLiteral literal = tryEvaluate(expr);
            if (literal != null) {
                return literal;
            }
        } else if (expr instanceof ExistsExpression && clauseType == ClauseType.COLUMNS) {
            // EXISTS is folded only in the column list; a subquery that fails validation is left
            // for the base rewriter instead of being run.
            QueryBlock subquery = ((ExistsExpression)expr).getSubquery();
            if (subquery != null) {
                try {
                    SubqueryValidator.validate(subquery);
                } catch (Exception ex) {
                    return super.rewriteExpression(expr);
                }

                SqlWriter writer = SqlWriter.create();
                // The subquery is rendered back to SQL with its literals inlined, so it can be
                // prepared and run on its own with no parameters.
                writer.getOptions().setInlineLiterals(true);
                writer.write(subquery);
                String sql = writer.getText();

                PreparedQuery exec = new QueryPlanner().prepare(this.connection, 1, sql);

                ResultCursor rs = null;
                try {
                    rs = exec.execute(null);
                    // Only the presence of a first row matters: any row gives true, none gives
                    // false.
                    if (rs.next()) {
                        return new SqlLiteral(DataType.BOOLEAN, "true");
                    } else { 
                        return new SqlLiteral(DataType.BOOLEAN, "false");
                    }
                } finally {
                    // The cursor is closed even when a literal is returned; close errors are
                    // swallowed so they cannot replace the result.
                    if (rs != null) {
                        try {rs.close();} catch (Exception ignore) {}
                    }
                }
            }
        }

        return super.rewriteExpression(expr);
    }

    
    @Override
    protected SqlExpression rewriteSelectItem(SqlExpression expr) throws Exception {
        if (clauseType == ClauseType.COLUMNS) {
            if (expr instanceof ColumnRef) {
                ColumnRef cr = (ColumnRef) expr;
                SqlExpression subExpr = cr.getExpression();
                // Only a function under the reference is rewritten; the table and column names are
                // kept.
                if (subExpr != null && subExpr instanceof FunctionCall) {
                    // Keep the column reference and only rewrite the function below it
                    return new ColumnRef(cr.getTableName(), cr.getName(), rewriteExpression(subExpr));
                }
            } else if (expr instanceof FunctionCall || expr instanceof NamedFunction || expr instanceof BinaryExpression) {
                SqlLiteral literal = tryEvaluate(expr);
                if (literal != null) {
                    // Keep the alias of the replaced column
                    return new AliasedLiteral(expr.hasAlias() ? expr.getAlias() : expr.toString(), literal);
                }
            }
        }

        return super.rewriteSelectItem(expr);
    }

    private SqlLiteral tryEvaluate(SqlExpression sqlExpression) throws Exception {
        boolean canEvaluate = false;
        Object evalObject = null;

        // Resolve the evaluator for the expression
        FunctionEvaluator evaluator = this.resolver.resolve(sqlExpression);
        if (sqlExpression instanceof FunctionCall) {
            FunctionInfo c = null;
            try {
                c = evaluator.getInfo(this.getContext());
            } catch (Exception ex) {
                // drop it
            }
            // A function call qualifies only when its info is available, it is neither aggregate
            // nor volatile, and the evaluator allows pre-evaluation; failing to get the info
            // counts as not qualifying.
            canEvaluate = ((c != null && !c.isAggregate() && !c.isVolatile()) && evaluator.canPreEvaluate());
        } else if (sqlExpression instanceof NamedFunction ||
                sqlExpression instanceof BinaryExpression ||
                sqlExpression instanceof BinaryExpression) {
            canEvaluate = evaluator.canPreEvaluate();
        }    
            
        if (canEvaluate) {
            try {
                // Try to grab pre-evaluated constant and convert to a literal
                if (sqlExpression instanceof FunctionCall) {
                    FunctionCall f = (FunctionCall) sqlExpression;
                    // A zero-argument call whose name is already among the context's constants
                    // uses the stored value instead of calling the evaluator.
                    if (f.getArguments().size() == 0 && this.getContext().getConstants().containsKey(f.getName())) {
                        evalObject = this.getContext().getConstants().get(f.getName());
                    }
                }
                if (evalObject == null) {
                    evalObject = evaluator.evaluate(this.getContext(), null);
                }
                TypeDescriptor jdbcType = evaluator.getResultType(this.getContext());
                // Any exception during evaluation or conversion leaves the method returning null,
                // so the expression is evaluated when the query runs.
                return new SqlLiteral(ExpressionEvaluator.toTypedValue(evalObject));
            } catch (Exception ignore) {
                // It probably can't be evaluated before the query runs.
            }
        }
        return null;
    }

    private ExecutionContext getContext() {
        if (this.context == null) {
            this.context = new DefaultExecutionContext(this.connection, null, null);
        }
        return this.context;
    }
}
