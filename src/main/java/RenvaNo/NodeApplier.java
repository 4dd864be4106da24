package RenvaNo;

import java.util.List;

// Applies an arithmetic operation (an ArithmeticOperator ordinal) to the values of nodes, left to right.
public class NodeApplier {
	private final EvalContext context;

	public NodeApplier(EvalContext context) {
		this.context = context;
	}

	public ExpressionNode apply(List<ExpressionNode> nodes, int operation) {
		ArithmeticOperator op = ArithmeticOperator.values()[operation];
		TypedValue result = null;
		for (ExpressionNode node : nodes) {
			TypedValue v = ExpressionCompiler.typed(node.getValue());
			result = result == null ? v : new BinaryExpression(op, new LiteralExpression(result), new LiteralExpression(v)).evaluate();
		}
		return new ExpressionNode(result == null ? null : result.getValue(), null);
	}
}
