package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// The link of the engine's data-source chain for the driver's own tables: it describes their columns from the task
// context's metadata (a #TEMP table has the columns of its base table); rows are read by the next link.
public class DriverConnection extends DataConnection {
	private final BaseQueryTask.TaskContext context;

	public DriverConnection(BaseQueryTask.TaskContext context, DataConnection next) {
		super(next);
		this.context = context;
	}

	// the columns of the table (only the named one when column is given)
	public ColumnDefinition[] describeColumns(String catalog, String schema, String table, String column) throws Exception {
		String base = StringUtils.endsWithIgnoreCase(table, "#TEMP") ? table.substring(0, table.length() - 5) : table;
		ColumnDefinition[] all = context.getMetadata().getColumns(catalog, schema, base);
		if (all == null || column == null)
			return all;
		List<ColumnDefinition> found = new ArrayList<ColumnDefinition>();
		for (ColumnDefinition c : all)
			if (column.equalsIgnoreCase(c.getColumnName()))
				found.add(c);
		return found.toArray(new ColumnDefinition[found.size()]);
	}
}
