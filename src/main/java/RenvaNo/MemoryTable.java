package RenvaNo;

import java.util.List;

// Rows held in memory as a query result: a cursor over them (RowReader), a ResultTable, and a QueryResult that is Complete.
public class MemoryTable extends RowListReader implements QueryResult, ResultTable {
	private final List<Object[]> rows;

	public MemoryTable(ColumnDefinition[] columns, List<Object[]> rows) {
		super(columns, rows);
		this.rows = rows;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	public CompletionStatus getStatus() {
		return CompletionStatus.Complete;
	}

	public boolean hasRows() {
		return !rows.isEmpty();
	}

	public boolean hasMore() {
		return getPosition2() < rows.size() - 1;
	}

	public boolean seek(int rowIndex) throws Exception {
		return moveTo(rowIndex);
	}

	public void open() {
	}

	public Object getValue(int index) {
		return getObject(index);
	}

	public Object getCellValue(int recordIndex, int columnIndex) {
		return rows.get(recordIndex)[columnIndex];
	}

	public void setOptions(ObjectHandler options) {
		setHandler(options);
	}
}
