package RenvaNo;

// Operator of a BinaryExpression.
public enum ArithmeticOperator {
	PLUS("+"), MINUS("-"), MULTIPLY("*"), DIVIDE("/"), MODULO("%");

	private final String symbol;

	ArithmeticOperator(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public static ArithmeticOperator fromSymbol(String symbol) {
		for (ArithmeticOperator op : values()) {
			if (op.symbol.equals(symbol)) {
				return op;
			}
		}
		return null;
	}
}
