package RenvaNo;

// The columns of a stored procedure (parameters, result columns, return value) by zero-based position.
public class CallableDescriptor {
	private final ProcedureColumnInfo[] columns;

	public CallableDescriptor(ProcedureColumnInfo[] columns) {
		this.columns = columns;
	}

	public int getColumnCount() {
		return columns.length;
	}

	// a DatabaseMetaData.procedureColumn* code
	public int getColumnKind(int i) {
		return columns[i].getKind();
	}

	public String getCatalogName(int i) {
		return columns[i].getCatalog();
	}

	public String getSchemaName(int i) {
		return columns[i].getSchema();
	}

	public String getProcedureName(int i) {
		return columns[i].getProcedure();
	}

	public String getColumnName(int i) {
		return columns[i].getName();
	}

	public int getDataType(int i) {
		return columns[i].getDataType();
	}

	public String getTypeName(int i) {
		return columns[i].getTypeName();
	}

	public int getPrecision(int i) {
		return columns[i].getPrecision();
	}

	public int getScale(int i) {
		return columns[i].getScale();
	}

	public boolean isNullable(int i) {
		return columns[i].isNullable();
	}
}
