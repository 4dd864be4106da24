package RenvaNo;

import java.util.Hashtable;

// Gives each table of a command a definition from the columns described for it (table name -> columns): a table with
// no columns described is dynamic (its rows decide its columns), so its criteria are not evaluated locally.
public class StructTypeProvider {
	private final BaseQueryTask.TaskContext context;
	private final Hashtable<String, SchemaContext> tables;

	public StructTypeProvider(BaseQueryTask.TaskContext context, Hashtable<String, SchemaContext> tables) {
		this.context = context;
		this.tables = tables;
	}

	public void apply(QueryCommand command) {
		for (Principal p : QueryUtils.getTables(command.getNode())) {
			SchemaContext columns = tables.get(p.getName());
			TableInfo d = p.getDefinition();
			if (columns != null && columns.getColumnCount() > 0 && d != null)
				continue;
			TableInfo info = new TableInfo(p.getCatalog(), p.getSchema(), p.getName(), d == null ? "TABLE" : d.getType());
			info.setProperty("other:isdynamic", String.valueOf(columns == null || columns.getColumnCount() == 0));
			p.setDefinition(info);
		}
	}
}
