package RenvaNo;

// A query: SELECT (FromTable) or set operation (Block); the name callers use for InsertStatement.
public abstract class Feature extends InsertStatement implements SqlNode {
	protected Feature(ExpressionParser parser) {
		super(parser);
	}

	// the column labels of the select list: each item's alias, else its name
	public CloneableList<String> getColumnLabels() {
		CloneableList<String> labels = new CloneableList<String>();
		for (int i = 0; i < getColumns().size(); i++) {
			NamedSchemaElement column = getColumns().get(i);
			labels.add(column.getTitle() != null ? column.getTitle() : column.getName());
		}
		return labels;
	}
}
