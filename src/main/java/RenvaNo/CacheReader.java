package RenvaNo;

// Reads rows from the cache database: runs a query there with the values of its ? parameters.
public class CacheReader {
	private final BaseDatabase database;

	public CacheReader(BaseDatabase database) {
		this.database = database;
	}

	// the values as their columns' types, as read uncached (SQLite keeps a date as its milliseconds, a boolean as 0 or 1)
	public MemoryTable read(String sql, ExpressionList<Expression> parameters) throws Exception {
		MemoryTable rows = database.executeQuery(sql, parameters);
		for (Object[] row : rows.getRows())
			for (int i = 0; i < row.length; i++)
				row[i] = ConverterFactory.convert(row[i], rows.getColumns()[i].getDataType(), -1, null);
		return rows;
	}
}
