package RenvaNo;

// A column of a unique key of a table; keySeq counts from 1.
public class UniqueKeyInfo {
	public final String catalog, schema, table, column, name;
	public final int keySeq;

	public UniqueKeyInfo(String catalog, String schema, String table, String column, int keySeq, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.keySeq = keySeq;
		this.name = name;
	}
}
