package RenvaNo;

// A column of a stored procedure or function (a row of DatabaseMetaData.getProcedureColumns): its kind is a
// DatabaseMetaData.procedureColumn* code (1 in, 2 in/out, 3 result column, 4 out, 5 return value).
public class ProcedureColumnInfo {
	private final String catalog, schema, procedure, name, typeName, remarks;
	private final int kind, dataType, precision, scale, ordinal;
	private final boolean nullable;

	public ProcedureColumnInfo(String catalog, String schema, String procedure, String name, int kind, int dataType, String typeName,
			int precision, int scale, boolean nullable, String remarks, int ordinal) {
		this.catalog = catalog;
		this.schema = schema;
		this.procedure = procedure;
		this.name = name;
		this.kind = kind;
		this.dataType = dataType;
		this.typeName = typeName;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.remarks = remarks;
		this.ordinal = ordinal;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getProcedure() {
		return procedure;
	}

	public String getName() {
		return name;
	}

	public int getKind() {
		return kind;
	}

	public int getDataType() {
		return dataType;
	}

	// the type name, else the name of the java.sql.Types code
	public String getTypeName() {
		return StringUtils.isEmpty(typeName) ? ObjectFilter.typeName(dataType) : typeName;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean isNullable() {
		return nullable;
	}


	public int getOrdinal() {
		return ordinal;
	}
}
