package RenvaNo;

// An arithmetic select item: SELECT a + b [AS total].
public class BinaryOperation extends QueryElement {
	public BinaryOperation(String title, BinaryExpression expression, boolean hasAlias) {
		super(title, expression, hasAlias);
	}

	public BinaryOperation(String name, String title, Expression left, Expression right, ArithmeticOperator operator) {
		this(title != null ? title : name, new BinaryExpression(operator, left, right), true);
	}

	public Expression getLeft() {
		return ((BinaryExpression) getExpression()).getLeft();
	}

	public Expression getRight() {
		return ((BinaryExpression) getExpression()).getRight();
	}

	public ArithmeticOperator getOperator() {
		return ((BinaryExpression) getExpression()).getOperator();
	}

	@Override
	public Object clone() {
		return new BinaryOperation(getTitle(), (BinaryExpression) getExpression().clone(), isNullable());
	}
}
