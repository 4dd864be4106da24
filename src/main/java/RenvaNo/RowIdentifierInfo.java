package RenvaNo;

// A column that identifies a row (a row of DatabaseMetaData.getBestRowIdentifier).
public class RowIdentifierInfo {
	public final String column, typeName;
	public final int scope, dataType, columnSize, decimalDigits;
	public final boolean pseudo;

	public RowIdentifierInfo(int scope, String column, int dataType, String typeName, int columnSize, int decimalDigits, boolean pseudo) {
		this.scope = scope;
		this.column = column;
		this.dataType = dataType;
		this.typeName = typeName;
		this.columnSize = columnSize;
		this.decimalDigits = decimalDigits;
		this.pseudo = pseudo;
	}
}
