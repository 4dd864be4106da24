package RenvaNo;

// DISTINCT x as the argument of an aggregate: COUNT(DISTINCT x).
public class DistinctArgument extends Expression {
	private final Expression expression;

	public DistinctArgument(Expression expression) {
		this.expression = expression;
	}

	public Expression getExpression() {
		return expression;
	}

	@Override
	public Object clone() {
		return new DistinctArgument((Expression) expression.clone());
	}
}
