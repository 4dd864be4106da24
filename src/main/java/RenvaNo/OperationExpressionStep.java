package RenvaNo;

import java.util.List;

// Computes arithmetic on constants: 2 * 3 + 1  ->  7.
final class OperationExpressionStep extends NormalizationStep {
	OperationExpressionStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.OperationExpression, metadata, errors);
	}

	@Override
	protected Expression operand(Expression e) {
		if (e instanceof BinaryExpression && e.isConstant()) {
			try {
				return new LiteralExpression(e.evaluate());
			} catch (ArithmeticException | NumberFormatException notNumbers) {
				// division by zero or text operands: left for the query to report
			}
		}
		return e;
	}
}
