package RenvaNo;

// The identifiers (catalogs, schemas, tables) a database exposes; no names accepts every identifier.
public class IdentifierFilter {
	private final String[] names;

	private IdentifierFilter(String[] names) {
		this.names = names;
	}

	public static IdentifierFilter of(String... names) {
		return new IdentifierFilter(names);
	}

	public boolean accepts(String name) {
		boolean any = true;
		for (String n : names)
			if (!StringUtils.isNullOrEmpty(n)) {
				any = false;
				if (n.equalsIgnoreCase(name))
					return true;
			}
		return any;
	}
}
