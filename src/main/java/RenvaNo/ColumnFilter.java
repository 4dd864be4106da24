package RenvaNo;

// Accepts or rejects a column of a table.
public interface ColumnFilter {
	boolean accepts(String table, String column);
}
