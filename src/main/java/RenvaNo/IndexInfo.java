package RenvaNo;

// A column of an index of a table (a row of DatabaseMetaData.getIndexInfo); ordinal counts from 1.
public class IndexInfo {
	public final String catalog, schema, table, name, column;
	public final boolean nonUnique;
	public final int ordinal;

	public IndexInfo(String catalog, String schema, String table, boolean nonUnique, String name, int ordinal, String column) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.nonUnique = nonUnique;
		this.name = name;
		this.ordinal = ordinal;
		this.column = column;
	}
}
