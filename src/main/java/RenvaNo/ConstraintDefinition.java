package RenvaNo;

// PRIMARY KEY (columns) | UNIQUE (columns) | CHECK (condition)
public class ConstraintDefinition {
	private final ConstraintType type;
	private final CloneableList<NamedSchemaElement> columns;
	private final AbstractQueryTask check;

	public ConstraintDefinition(ConstraintType type, CloneableList<NamedSchemaElement> columns, AbstractQueryTask check) {
		this.type = type;
		this.columns = columns == null ? new CloneableList<NamedSchemaElement>() : columns;
		this.check = check;
	}

	public ConstraintType getType() {
		return type;
	}

	public CloneableList<NamedSchemaElement> getColumns() {
		return columns;
	}

	public AbstractQueryTask getCheck() {
		return check;
	}
}
