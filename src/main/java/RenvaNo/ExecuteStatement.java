package RenvaNo;

// EXEC[UTE] procedure @name = value, ... (or positional values); each parameter is a ColumnNode
// named without the @ (null when positional) whose base type is the value.
public class ExecuteStatement extends Node {
	private CloneableList<NamedSchemaElement> parameters = new CloneableList<NamedSchemaElement>();

	public ExecuteStatement(ExpressionParser parser) {
		super(parser);
	}

	@Override
	public SqlDialect getType() {
		return SqlDialect.EXECUTE;
	}

	@Override
	public CloneableList<NamedSchemaElement> getElements() {
		return parameters;
	}

	public void addParameter(String name, Expression value) {
		parameters.add(new ColumnNode(null, name, name, value, false));
	}

	@Override
	public Object clone() {
		ExecuteStatement copy = new ExecuteStatement(null);
		copy.copyFrom(this);
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void copyFrom(Node value) {
		super.copyFrom(value);
		parameters = (CloneableList<NamedSchemaElement>) ((ExecuteStatement) value).parameters.clone();
	}
}
