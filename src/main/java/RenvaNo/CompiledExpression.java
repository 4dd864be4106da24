package RenvaNo;

// A compiled SQL expression or function definition (built-in or custom) that can be bound and evaluated.
public interface CompiledExpression {
	// Source text of the expression, e.g. the function call.
	String getText();

	// Kind of the compiled form, e.g. "EXPR" or "FUNC".
	String getType();

	boolean isBuiltIn();

	// True when the value is a constant that needs no evaluation.
	boolean isFixed();

	CompiledExpression bind(Context context) throws Exception;

	// The value in an evaluation context (the row, the session); args: the values of a function's arguments, null: its own.
	Object evaluate(QueryExecutionContext context, Object[] args) throws Exception;

}
