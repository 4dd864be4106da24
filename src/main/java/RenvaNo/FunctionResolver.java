package RenvaNo;

// Resolves the function calls of a statement: whether it may (canResolve) and the compiled function (null: not this resolver's).
public interface FunctionResolver {
	CompiledExpression compile(FunctionCall call, boolean customRewrite) throws Exception;

	CompiledExpression compilePortable(String portableName, int portableType, String platformName);

	boolean canResolve(Principal principal, FunctionCall call, boolean customRewrite);
}
