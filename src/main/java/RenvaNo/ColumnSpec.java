package RenvaNo;

// A select item as a cursor looks it up in a row: the column name, the extension prefix it is read by, and its table.
public class ColumnSpec {
	public String name;
	public String prefix;
	private final Principal table;

	public ColumnSpec(String name, String prefix, Principal table) {
		this.name = name;
		this.prefix = prefix;
		this.table = table;
	}

	// the item's table (an unnamed one when the item has none)
	public Principal getTable() {
		return table;
	}
}
