package RenvaNo;

// A constant written in the statement: string, number, boolean or NULL.
public class LiteralExpression extends WildcardExpression {
	public LiteralExpression(DataType type, String text) {
		this(new TypedValue(type, text));
	}

	public LiteralExpression(TypedValue value) {
		super(null, value.getType() == DataType.STRING, value, null);
	}

	public boolean isNull() {
		return getValue().isNull();
	}

	public String getText() {
		return getValue().format(null);
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public Object clone() {
		return new LiteralExpression(getValue());
	}
}
