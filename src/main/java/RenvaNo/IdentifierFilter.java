package RenvaNo;

// The identifiers (catalogs, schemas, tables) a database exposes.
public class IdentifierFilter {
	private final String[] names;

	private IdentifierFilter(String[] names) {
		this.names = names;
	}

	public static IdentifierFilter of(String... names) {
		return new IdentifierFilter(names);
	}
}
