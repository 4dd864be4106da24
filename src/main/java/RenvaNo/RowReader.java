package RenvaNo;

// A cursor over rows: navigation, the columns and zero-based column values (DelegatingStream forwards it to another reader).
public interface RowReader {
	boolean next() throws Exception;

	boolean previous() throws Exception;

	boolean moveTo(int row) throws Exception;

	void close() throws Exception;

	ColumnDefinition[] getColumns() throws Exception;

	Object getObject(int column) throws Exception;

	// the value read as the java.sql.Types code type
	Object getObject(int column, int type) throws Exception;

	int getColumnCount();

	int getRowCount() throws Exception;

	void setHandler(ObjectHandler handler);

	// zero-based current row, -1 before the first
	int getPosition2() throws Exception;

	// the cursor operations result sets override (ResultSetBase); a plain reader maps them to next/previous/getObject
	default boolean moveNext() throws Exception {
		return next();
	}

	default boolean movePrevious() throws Exception {
		return previous();
	}

	default Object getValue(int column, int type) throws Exception {
		return getObject(column, type);
	}

	default boolean advance() throws Exception {
		return moveNext();
	}

	default boolean hasMoreRows() throws Exception {
		return getPosition2() < getRowCount() - 1;
	}

	// zero-based index of the column named name (case-insensitive), -1 if none
	default int findColumn(String name) throws Exception {
		ColumnDefinition[] columns = getColumns();
		for (int i = 0; columns != null && i < columns.length; i++)
			if (name.equalsIgnoreCase(columns[i].getTypeName()) || name.equalsIgnoreCase(columns[i].getDefaultLabel()))
				return i;
		return -1;
	}

	default boolean hasValue(int column) throws Exception {
		return getObject(column) != null;
	}

	default String getString(int column) throws Exception {
		Object value = getValue(column, java.sql.Types.VARCHAR);
		return value == null ? null : value.toString();
	}
}
