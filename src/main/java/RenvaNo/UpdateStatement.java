package RenvaNo;

// UPDATE target SET column = value, ... [WHERE where]; each SET item is a ColumnNode whose base type is the value.
public class UpdateStatement extends DeleteStatement {
	public UpdateStatement(ExpressionParser parser) {
		super(parser);
	}

	@Override
	public SqlDialect getType() {
		return SqlDialect.UPDATE;
	}

	@Override
	public Object clone() {
		UpdateStatement copy = new UpdateStatement(null);
		copy.copyFrom(this);
		return copy;
	}
}
