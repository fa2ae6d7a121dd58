/*
 * Binary expressions are converted recursively, so a nested operator tree becomes nested EXPR
 * calls. The same conversion applies to a binary expression held by a named function, and to one
 * that is the sole argument of an existing EXPR call. Every other expression shape is left to the
 * ExpressionVisitor base methods.
 */
package ZenneVia;

/**
 * Rewrites binary expressions as EXPR function calls that take the operator,
 * the left operand and the right operand as arguments.
 */
class ExpressionRewriter extends ExpressionVisitor {

  @Override
  protected SqlExpression rewriteExpression(SqlExpression pParent) throws Exception {
    SqlExpression aReturnValue = null;
    if(pParent instanceof BinaryExpression) {
      BinaryExpression aExpr = (BinaryExpression) pParent;
      SqlExpression aLeft = aExpr.getLeft();
      SqlExpression aRight = aExpr.getRight();
      ArgList aParameters = new ArgList();
      aParameters.add(new SqlLiteral(DataType.STRING, aExpr.getOperator()));
      // Example: a + b * c, parsed as +(a, *(b, c)), becomes EXPR('+', a, EXPR('*', b, c));
      // non-binary operands go through the base rewrite.
      aParameters.add(rewriteExpression(aLeft));
      aParameters.add(rewriteExpression(aRight));
      aReturnValue = new FunctionCall("EXPR", aParameters);
    } else {
      aReturnValue = super.rewriteExpression(pParent);
    }
    return aReturnValue;
  }

  @Override
  protected SqlExpression rewriteNamedFunction(NamedFunction pParent) throws Exception {
    SqlExpression aReturnValue = null;
    if (!(pParent.getExpression() instanceof BinaryExpression)) return super.rewriteNamedFunction(pParent);

    BinaryExpression aFunction = (BinaryExpression) pParent.getExpression();
    // The cast holds because rewriteExpression turns a BinaryExpression into a FunctionCall; the
    // named function's alias is carried over when it has one.
    FunctionCall aFunctionCall = (FunctionCall) rewriteExpression(aFunction);
    if(pParent.hasAlias()) {
      aReturnValue = new FunctionCall( aFunctionCall.getName(), pParent.getAlias(), aFunctionCall.getArguments(), aFunctionCall.getModifiers() );
    } else {
      aReturnValue = new FunctionCall( aFunctionCall.getName(), aFunctionCall.getArguments(), aFunctionCall.getModifiers() );
    }
    return aReturnValue;
  }

  @Override
  protected SqlExpression rewriteFunctionCall(FunctionCall pParent) throws Exception {
    // An EXPR call wrapping one binary argument is flattened into the three-argument form and
    // keeps the original call's name, alias and modifiers: EXPR(a = b) becomes EXPR('=', a, b).
    if(StringUtils.isEqual("EXPR", pParent.getName()) && pParent.getArguments().size() == 1 && pParent.getArguments().get(0) instanceof BinaryExpression ) {
      FunctionCall aFunctionCall = (FunctionCall) rewriteExpression(pParent.getArguments().get(0));
      return new FunctionCall(pParent.getName(), pParent.getAlias(), aFunctionCall.getArguments(), pParent.getModifiers());
    } else {
      return super.rewriteFunctionCall(pParent);
    }
  }
}
