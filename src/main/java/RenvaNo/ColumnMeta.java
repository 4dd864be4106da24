package RenvaNo;

// What a result set keeps on a query column: its column definition, the name the source knows it by, and the extension
// (the named value it is read from instead, see ResultSetBase.setNamedValues).
public class ColumnMeta implements SchemaOwner {
	private final ColumnDefinition column;
	public String internalName;
	public String extension;

	public ColumnMeta(ColumnDefinition column) {
		this.column = column;
	}

	public ColumnDefinition getColumnInfo() {
		return column;
	}
}
