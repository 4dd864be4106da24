package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Pairs the columns of a batch's source rows (the statement's Table#TEMP rows) with the list columns they are written to:
// columns[i] is the list's column, columnNames[i] the source column holding its values.
public class ColumnMapping {
	public ColumnDefinition[] columns = new ColumnDefinition[0];
	public String[] columnNames = new String[0];

	public ColumnMapping(RowReader rows, QueryCommand query, ClientConnection connection) throws ServiceException {
		Principal table = query == null || query.getStatement() == null ? null : query.getStatement().getTable();
		if (rows == null || table == null)
			return;
		ColumnDefinition[] source;
		try {
			source = rows.getColumns();
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		ColumnDefinition[] target = ColumnUtils.getColumns(connection, table.getCatalog(), table.getSchema(), table.getName());
		List<ColumnDefinition> matched = new ArrayList<ColumnDefinition>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; source != null && i < source.length; i++) {
			for (ColumnDefinition column : target) {
				if (column.getName().equalsIgnoreCase(source[i].getColumnName())) {
					matched.add(column);
					names.add(source[i].getColumnName());
					break;
				}
			}
		}
		columns = matched.toArray(new ColumnDefinition[0]);
		columnNames = names.toArray(new String[0]);
	}
}
