package RenvaNo;

import java.util.Vector;

// Ordered set of column definitions of one table (or procedure), looked up by position or name.
public class SchemaContext {
	private final Vector<ColumnDefinition> columns = new Vector<ColumnDefinition>();

	public SchemaContext() {
	}

	public SchemaContext(ColumnDefinition[] columns) {
		if (columns != null) {
			for (ColumnDefinition column : columns) {
				addColumn(column);
			}
		}
	}

	public void addColumn(ColumnDefinition column) {
		columns.add(column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public int getFieldCount() {
		return columns.size();
	}

	public Object get(int index) {
		return columns.get(index);
	}

	public ColumnDefinition getColumn(int index) {
		return columns.get(index);
	}

	public ColumnDefinition[] getColumns() {
		return columns.toArray(new ColumnDefinition[columns.size()]);
	}

	public String getFieldName(int index) {
		return columns.get(index).getColumnName();
	}

	public boolean isKey(int index) {
		return columns.get(index).isUnique();
	}

	// Index of the column matching the name, or else the alternative: a display name or a position; -1 if none.
	public int indexOf(String name, Object alternative) {
		for (int i = 0; i < columns.size(); i++) {
			ColumnDefinition column = columns.get(i);
			if (name != null && name.equalsIgnoreCase(column.getColumnName())) {
				return i;
			}
		}
		for (int i = 0; i < columns.size(); i++) {
			ColumnDefinition column = columns.get(i);
			if (alternative instanceof Integer && ((Integer) alternative).intValue() == column.getPosition()) {
				return i;
			}
			if (alternative instanceof String && ((String) alternative).equalsIgnoreCase(column.getDisplayName())) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasColumn(String name) {
		return indexOf(name, null) != -1;
	}

	public ColumnDefinition findColumn(String name) {
		int index = indexOf(name, name);
		return index == -1 ? null : columns.get(index);
	}

	public ColumnDefinition getColumn(String name) {
		return findColumn(name);
	}
}
