/*
 * Rewrites a one-argument MICROSECOND call into an EXTRACT call whose first argument is a
 * MICROSECOND string literal, then passes it to a DatePartRewriter for further rewriting.
 */
package RenvaNo;

final class MicrosecondExtractMapper implements FunctionRewriter {
  private static final LiteralExpression MICROSECOND_ARG = new LiteralExpression(DataType.STRING, "MICROSECOND");
  
  private static final DatePartRewriter extractFunctionHelper = new DatePartRewriter();
  
  @Override
  public Expression mapFunction(NamedSchemaElement element) throws Exception {
    // Expects matchesFunction to have accepted the element first; otherwise the cast or get(0) can
    // fail.
    FunctionCall functionCall = (FunctionCall)element;
    ExpressionList arguments = new ExpressionList();
    arguments.add(MICROSECOND_ARG);
    arguments.add(functionCall.getArguments().get(0));
    FunctionCall extractCall;
    // Keeps any alias so the rewritten column still carries the caller's name.
    if (functionCall.hasAlias()) {
      extractCall = new FunctionCall("EXTRACT", functionCall.getAlias(), arguments);
    } else {
      extractCall = new FunctionCall("EXTRACT", arguments);
    } 
    return extractFunctionHelper.rewrite(extractCall);
  }
  
  @Override
  public boolean matchesFunction(NamedSchemaElement element) {
    return (element instanceof FunctionCall && 
      StringUtils.equalsIgnoreCase("MICROSECOND", element.getName()) && ((FunctionCall)element)
      .getArguments().size() == 1);
  }
}
