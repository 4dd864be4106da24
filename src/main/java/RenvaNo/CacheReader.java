package RenvaNo;

// Reads rows from the cache database: runs a query there with the values of its ? parameters.
public class CacheReader {
	private final BaseDatabase database;

	public CacheReader(BaseDatabase database) {
		this.database = database;
	}

	public MemoryTable read(String sql, ExpressionList<Expression> parameters) throws Exception {
		return database.executeQuery(sql, parameters);
	}
}
