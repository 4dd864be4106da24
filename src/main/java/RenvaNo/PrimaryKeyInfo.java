package RenvaNo;

// A column of a table's primary key (a row of DatabaseMetaData.getPrimaryKeys); keySeq counts from 1.
public class PrimaryKeyInfo {
	public final String catalog, schema, table, column, name;
	public final int keySeq;

	public PrimaryKeyInfo(String catalog, String schema, String table, String column, int keySeq, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.keySeq = keySeq;
		this.name = name;
	}
}
