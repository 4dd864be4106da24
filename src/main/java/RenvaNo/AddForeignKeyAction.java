package RenvaNo;

// ADD FOREIGN KEY (columns) REFERENCES table (columns)
public class AddForeignKeyAction extends AlterTableAction {
	private final CloneableList<NamedSchemaElement> columns;
	private final Principal table;
	private final CloneableList<NamedSchemaElement> references;

	public AddForeignKeyAction(CloneableList<NamedSchemaElement> columns, Principal table, CloneableList<NamedSchemaElement> references) {
		super(null, null, false, false, false);
		this.columns = columns;
		this.table = table;
		this.references = references;
	}

	public CloneableList<NamedSchemaElement> getFromColumns() {
		return columns;
	}

	public Principal getTable() {
		return table;
	}

	public CloneableList<NamedSchemaElement> getReferences() {
		return references;
	}
}
