package RenvaNo;

import java.math.BigDecimal;
import java.math.MathContext;

// Arithmetic on two operands: left op right.
public class BinaryExpression extends Expression {
	private final ArithmeticOperator operator;
	private Expression left;
	private Expression right;

	public BinaryExpression(ArithmeticOperator operator, Expression left, Expression right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public ArithmeticOperator getOperator() {
		return operator;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	public boolean isConstant() {
		return left.isConstant() && right.isConstant();
	}

	@Override
	public TypedValue evaluate() {
		TypedValue a = left.evaluate(), b = right.evaluate();
		if (a.isNull() || b.isNull()) {
			return TypedValue.getNull();
		}
		BigDecimal x = new BigDecimal(a.format("")), y = new BigDecimal(b.format(""));
		BigDecimal r;
		switch (operator) {
		case PLUS: r = x.add(y); break;
		case MINUS: r = x.subtract(y); break;
		case MULTIPLY: r = x.multiply(y); break;
		case DIVIDE: r = x.divide(y, MathContext.DECIMAL64); break;
		default: r = x.remainder(y); break;
		}
		return new TypedValue(DataType.NUMBER, r.stripTrailingZeros().toPlainString());
	}

	@Override
	public Object clone() {
		return new BinaryExpression(operator, (Expression) left.clone(), (Expression) right.clone());
	}
}
