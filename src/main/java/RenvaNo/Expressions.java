package RenvaNo;

// Constant expressions.
public final class Expressions {
	public static final Expression TRUE_VALUE = new LiteralExpression(DataType.BOOLEAN, "TRUE");
}
