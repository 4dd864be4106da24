package RenvaNo;

// EXECUTE of a statement in the data source's own SQL: kept as text and run as given (NativeExecuteStatementPlan).
public class SqlNativeExecuteStatement extends Node {
	private String statementText;

	public SqlNativeExecuteStatement(ExpressionParser parser, String statementText) {
		super(parser);
		this.statementText = statementText;
	}

	public String getStatementText() {
		return statementText;
	}

	@Override
	public SqlDialect getType() {
		return SqlDialect.EXECUTE;
	}

	@Override
	public String getText() {
		return statementText;
	}

	@Override
	public Object clone() {
		SqlNativeExecuteStatement copy = new SqlNativeExecuteStatement(null, statementText);
		copy.copyFrom(this);
		return copy;
	}
}
