package RenvaNo;

// A SQL statement given as text: parsed when the grammar reads it, else (DDL of a cache database, native SQL) kept as text only.
public class SqlStatement extends QueryCommand {
	public SqlStatement(String text, ExpressionParser parser, SqlDialect kind) {
		this(text, tryParse(text, parser, kind));
	}

	private SqlStatement(String text, QueryCommand parsed) {
		super(text, parsed == null ? null : parsed.getStatement(), parsed == null ? new ExpressionList<Expression>() : parsed.getParameters());
	}

	private static QueryCommand tryParse(String text, ExpressionParser parser, SqlDialect kind) {
		try {
			return new QueryCommand(text, parser, kind);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public SqlDialect getOperation() {
		return getStatement() == null ? SqlDialect.UNKNOWN : super.getOperation();
	}
}
