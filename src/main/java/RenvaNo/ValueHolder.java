package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// One side of a comparison as resolved against a table's columns: the column, or the values compared with.
public class ValueHolder {
	private ColumnDefinition column;
	private List<Object> values;

	public ColumnDefinition getColumn() {
		return column;
	}

	public void setColumn(ColumnDefinition column) {
		this.column = column;
	}

	public List<Object> getValues() {
		return values;
	}

	public void addValue(Object value) {
		if (values == null)
			values = new ArrayList<Object>();
		values.add(value);
	}
}
