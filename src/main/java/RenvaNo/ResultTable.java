package RenvaNo;

// A built result table: its columns and rows, read through a cursor or by cell.
public interface ResultTable {
	boolean hasRows() throws Exception;

	boolean hasMore() throws Exception;

	boolean seek(int rowIndex) throws Exception;

	void open() throws Exception;

	ColumnDefinition[] getColumns() throws Exception;

	Object getValue(int index) throws Exception;

	Object getCellValue(int recordIndex, int columnIndex) throws Exception;

	int getColumnCount();

	int getRowCount() throws Exception;

	void setOptions(ObjectHandler options);
}
