package RenvaNo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

// The rows of a JDBC result set, read into memory (the result set is closed): columns by label, java.sql.Types code and size.
public class ResultSetWrapper extends MemoryTable {
	public ResultSetWrapper(ResultSet rs) throws Exception {
		super(columns(rs.getMetaData()), rows(rs));
	}

	private static ColumnDefinition[] columns(ResultSetMetaData md) throws Exception {
		ColumnDefinition[] columns = new ColumnDefinition[md.getColumnCount()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = new ColumnDefinition(md.getColumnLabel(i + 1), md.getColumnType(i + 1), md.getPrecision(i + 1));
		return columns;
	}

	private static List<Object[]> rows(ResultSet rs) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
		} finally {
			rs.close();
		}
		return rows;
	}

	// the value of the named column in the current row (null if the result has no such column)
	public Object get(String column) throws Exception {
		int i = findColumn(column);
		return i < 0 ? null : getObject(i);
	}
}
