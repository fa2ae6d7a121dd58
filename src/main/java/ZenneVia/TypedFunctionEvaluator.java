package ZenneVia;

import java.util.List;

/**
 * The evaluator of a function with a declared result type (most functions; not NEGATE, EXPR, SUM, MIN, MAX).
 */
public class TypedFunctionEvaluator extends FunctionEvaluator {

    public TypedFunctionEvaluator(FunctionResolver resolver, String name, SqlFunction function, List<SqlExpression> arguments) {
        super(resolver, name, function, arguments);
    }

    @Override
    public TypeDescriptor getResultType(ExecutionContext ctx) {
        return new TypeDescriptor(function.getSqlType());
    }
}
