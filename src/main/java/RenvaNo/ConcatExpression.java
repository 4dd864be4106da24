package RenvaNo;

// Operands joined by || ; as the right side of IN, the list of values.
public class ConcatExpression extends Expression {
	private final Expression[] operands;

	public ConcatExpression(Expression[] operands) {
		this.operands = operands;
	}

	public Expression[] getOperands() {
		return operands;
	}

	@Override
	public boolean isConstant() {
		for (Expression e : operands) {
			if (!e.isConstant()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public TypedValue evaluate() {
		StringBuilder sb = new StringBuilder();
		for (Expression e : operands) {
			TypedValue v = e.evaluate();
			if (v.isNull()) {
				return TypedValue.getNull();
			}
			sb.append(v.format(""));
		}
		return new TypedValue(DataType.STRING, sb.toString());
	}

	@Override
	public Object clone() {
		Expression[] copy = new Expression[operands.length];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = (Expression) operands[i].clone();
		}
		return new ConcatExpression(copy);
	}
}
