package RenvaNo;

// A column of a foreign key and the primary key column it refers to (a row of DatabaseMetaData.getImportedKeys).
public class ForeignKeyInfo {
	public final String pkCatalog, pkSchema, pkTable, pkColumn, fkCatalog, fkSchema, fkTable, fkColumn, fkName, pkName;
	public final int keySeq;

	public ForeignKeyInfo(String pkCatalog, String pkSchema, String pkTable, String pkColumn, String fkCatalog, String fkSchema, String fkTable, String fkColumn,
			int keySeq, String fkName, String pkName) {
		this.pkCatalog = pkCatalog;
		this.pkSchema = pkSchema;
		this.pkTable = pkTable;
		this.pkColumn = pkColumn;
		this.fkCatalog = fkCatalog;
		this.fkSchema = fkSchema;
		this.fkTable = fkTable;
		this.fkColumn = fkColumn;
		this.keySeq = keySeq;
		this.fkName = fkName;
		this.pkName = pkName;
	}
}
