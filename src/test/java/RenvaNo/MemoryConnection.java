package RenvaNo;

import java.util.Hashtable;
import java.util.List;

// A data source holding its tables in memory, by case-insensitive name.
public class MemoryConnection extends DataConnection {
	private final Hashtable<String, MemoryTable> tables = new Hashtable<String, MemoryTable>();

	public MemoryConnection(DataConnection next) {
		super(next);
	}

	public void addTable(String name, ColumnDefinition[] columns, List<Object[]> rows) {
		tables.put(name.toLowerCase(), new MemoryTable(columns, rows));
	}

	@Override
	public RowReader read(Principal table, ExecutionPlan plan) throws Exception {
		MemoryTable t = tables.get(table.getName().toLowerCase());
		return t == null ? super.read(table, plan) : new MemoryTable(t.getColumns(), t.getRows());
	}
}
