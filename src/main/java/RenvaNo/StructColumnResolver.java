package RenvaNo;

// Attaches to each table a command reads or writes its metadata (a #TEMP table, the rows of a bulk statement, that of
// its base table), so later steps know the tables' definitions.
public class StructColumnResolver {
	private final BaseQueryTask.TaskContext context;

	public StructColumnResolver(BaseQueryTask.TaskContext context) {
		this.context = context;
	}

	public void resolve(QueryCommand command) throws Exception {
		if (context.getMetadata() == null)
			return;
		for (Principal p : QueryUtils.getTables(command.getNode())) {
			if (p.getDefinition() != null)
				continue;
			String name = StringUtils.endsWithIgnoreCase(p.getName(), "#TEMP") ? p.getName().substring(0, p.getName().length() - 5) : p.getName();
			TableInfo[] tables = context.getMetadata().getTables(p.getCatalog(), p.getSchema(), name);
			if (tables != null && tables.length > 0)
				p.setDefinition(tables[0]);
		}
	}
}
