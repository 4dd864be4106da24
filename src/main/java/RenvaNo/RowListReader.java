package RenvaNo;

import java.util.List;

// A cursor over rows held in memory (metadata results, procedure outputs).
public class RowListReader implements RowStream, RowCountSource {
	private final ColumnDefinition[] columns;
	private final List<Object[]> rows;
	private int position = -1;
	private ObjectHandler handler;

	public RowListReader(ColumnDefinition[] columns, List<Object[]> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	@Override
	public boolean next() throws Exception {
		return moveTo(position + 1);
	}

	@Override
	public boolean previous() throws Exception {
		return moveTo(position - 1);
	}

	@Override
	public boolean moveTo(int row) throws Exception {
		position = Math.max(-1, Math.min(row, rows.size()));
		if (position < 0 || position >= rows.size())
			return false;
		if (handler != null)
			handler.handle(rows.get(position));
		return true;
	}

	@Override
	public void close() {
		position = rows.size();
	}

	@Override
	public ColumnDefinition[] getColumns() {
		return columns;
	}

	@Override
	public Object getObject(int column) {
		if (position < 0 || position >= rows.size())
			throw new IllegalStateException("The cursor is not on a row.");
		return rows.get(position)[column];
	}

	// the value as it is held: converting it is left to the reader's user (ResultSetImpl)
	@Override
	public Object getObject(int column, int type) {
		return getObject(column);
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public void setHandler(ObjectHandler handler) {
		this.handler = handler;
	}

	@Override
	public int getPosition2() {
		return position;
	}
}
