package RenvaNo;

import java.util.List;

// Base of the driver's sys_* tables: a named table whose columns and rows are read from the connection stack.
public abstract class SystemTable {
	private final String name;

	protected SystemTable(String name) throws Exception {
		this.name = name;
		initialize();
	}

	public abstract void initialize() throws Exception;

	public abstract ColumnInfo[] getColumns(SchemaConnection connection) throws Exception;

	public abstract List<Request> getRows(SchemaConnection connection, Feature query, Options options) throws Exception;
}
