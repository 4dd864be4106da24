package RenvaNo;

// A query: SELECT (FromTable) or set operation (Block); the name callers use for InsertStatement.
public abstract class Feature extends InsertStatement implements SqlNode {
	protected Feature(ExpressionParser parser) {
		super(parser);
	}
}
