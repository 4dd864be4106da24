package RenvaNo;

// Creates the evaluator of an expression.
public interface EvaluatorFactory {
	ExpressionEvaluator create(Expression expression);
}
