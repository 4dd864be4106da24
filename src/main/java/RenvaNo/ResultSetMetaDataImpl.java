package RenvaNo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

// The columns of a result (ColumnDefinition: the name in getTypeName, the java.sql.Types code in getMaxLength, the size in
// getColumnSize, the table in getTableName).
public class ResultSetMetaDataImpl implements ResultSetMetaData {
	private final ColumnDefinition[] columns;

	public ResultSetMetaDataImpl(ColumnDefinition[] columns) {
		this.columns = columns == null ? new ColumnDefinition[0] : columns;
	}

	private ColumnDefinition column(int i) throws SQLException {
		if (i < 1 || i > columns.length)
			throw ConnectionUtils.createException("The column index " + i + " is out of range: the result set has " + columns.length + " columns.");
		return columns[i - 1];
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int i) throws SQLException {
		return column(i).getTypeName();
	}

	public String getColumnLabel(int i) throws SQLException {
		return StringUtils.isEmpty(column(i).getDefaultLabel()) ? getColumnName(i) : column(i).getDefaultLabel();
	}

	public int getColumnType(int i) throws SQLException {
		return column(i).getMaxLength();
	}

	public String getColumnTypeName(int i) throws SQLException {
		return ObjectFilter.typeName(getColumnType(i));
	}

	public String getColumnClassName(int i) throws SQLException {
		return TypeCodes.toClassName(getColumnType(i));
	}

	public int getPrecision(int i) throws SQLException {
		return column(i).getColumnSize();
	}

	public int getScale(int i) throws SQLException {
		return column(i).getScale();
	}

	public int getColumnDisplaySize(int i) throws SQLException {
		return column(i).getColumnSize();
	}

	public String getTableName(int i) throws SQLException {
		return StringUtils.valueOrDefault(column(i).getTableName(), StringUtils.valueOrDefault(column(i).getDescription(), ""));
	}

	// result columns do not record their catalog and schema
	public String getSchemaName(int i) throws SQLException {
		column(i);
		return "";
	}

	public String getCatalogName(int i) throws SQLException {
		column(i);
		return "";
	}

	public boolean isAutoIncrement(int i) throws SQLException {
		return column(i).isAutoIncrement();
	}

	public boolean isCaseSensitive(int i) throws SQLException {
		return TypeCompatibility.isCompatible(getColumnType(i), Types.VARCHAR);
	}

	public boolean isSearchable(int i) throws SQLException {
		column(i);
		return true;
	}

	public boolean isCurrency(int i) throws SQLException {
		column(i);
		return false;
	}

	public int isNullable(int i) throws SQLException {
		return column(i).isRequired() ? columnNoNulls : columnNullable;
	}

	public boolean isSigned(int i) throws SQLException {
		return TypeCompatibility.isCompatible(getColumnType(i), Types.INTEGER);
	}

	public boolean isReadOnly(int i) throws SQLException {
		return column(i).isReadOnly();
	}

	public boolean isWritable(int i) throws SQLException {
		return !isReadOnly(i);
	}

	public boolean isDefinitelyWritable(int i) throws SQLException {
		column(i);
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw ConnectionUtils.createException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
