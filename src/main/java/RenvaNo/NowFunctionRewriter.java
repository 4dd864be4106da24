/*
 * Replaces a call to NOW that has no arguments with a CURRENT_TIMESTAMP call keeping the same
 * argument list. matches selects such calls, and rewrite returns any other name unchanged.
 */
package RenvaNo;

final class NowFunctionRewriter
        implements FunctionRewriter {
    @Override
    public Expression rewrite(NamedSchemaElement expression) throws Exception {
        if (!StringUtils.equalsIgnoreCase("NOW", expression.getName()))
            return expression;
        FunctionCall call = (FunctionCall) expression;
        // A nullable call passes its title on; otherwise the title is dropped.
        if (expression.isNullable())
            return new FunctionCall("CURRENT_TIMESTAMP", call.getTitle(), call.getArguments());
        return new FunctionCall("CURRENT_TIMESTAMP", call.getArguments());
    }

    @Override
    public boolean matches(NamedSchemaElement expression) {
        if (!(expression instanceof FunctionCall))
            return false;
        FunctionCall call = (FunctionCall) expression;
        return StringUtils.equalsIgnoreCase("NOW", call.getName()) && 0 == call.getArguments().size();
    }
}
