package RenvaNo;

// Reads one named value of a row ("name" or "name#n" for the n-th value, as the attribute stores name them).
public class ColumnAccessor {
	private final String name;

	public ColumnAccessor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
