package RenvaNo;

// SQL capability criteria a provider registers (AttributeKey.SQLCapabilityCriteria): the clauses a source runs itself.
public final class SqlCapabilities {
	public static final String[] DEFAULT_CRITERIA = { "SELECT", "WHERE", "ORDER BY", "GROUP BY", "LIMIT" };
}
