package RenvaNo;

// A function call as the parser builds it (in a select list or an expression).
public class ExpressionColumn extends FunctionCall {
	public ExpressionColumn(String name, CloneableList<Expression> arguments) {
		super(name, arguments);
	}

	public ExpressionColumn(String name, String alias, CloneableList<Expression> arguments) {
		super(name, alias, arguments);
	}

	public ExpressionColumn(String name, String title, CloneableList<Expression> arguments, boolean hasAlias, RowSetHolder window) {
		super(name, title, arguments, hasAlias, window);
	}

	@Override
	public Object clone() {
		ExpressionColumn copy = new ExpressionColumn(getName(), getTitle(), getArguments(), isNullable(), getFormatter());
		copy.copyFrom(this);
		return copy;
	}
}
