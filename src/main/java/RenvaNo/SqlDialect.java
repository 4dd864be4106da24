package RenvaNo;

// The kind of a statement.
public enum SqlDialect {
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	UPSERT,
	MERGE,
	EXECUTE,
	ALTER,
	UNKNOWN
}
