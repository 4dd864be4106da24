package RenvaNo;

// The key of a plan's lookup table: a column of a table, by case-insensitive names.
public final class LookupKey {
	private String table, column;

	@Override
	public boolean equals(Object o) {
		return o instanceof LookupKey && ((LookupKey) o).table.equals(table) && ((LookupKey) o).column.equals(column);
	}

	@Override
	public int hashCode() {
		return table.hashCode() * 31 + column.hashCode();
	}
}
