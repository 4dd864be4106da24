package RenvaNo;

// Finds the definition of a column of a statement in a schema (the columns of the table it reads).
class SchemaResolver {
	protected final ServerContext context;
	protected final Node statement;
	protected final SchemaContext schema;

	public SchemaResolver(ServerContext context, Node statement, SchemaContext schema) {
		this.context = context;
		this.statement = statement;
		this.schema = schema;
	}

	// the column's definition, by position when the column is given by one, else by name; null when the schema has none
	public ColumnDefinition resolve(NamedSchemaElement column) throws Exception {
		if (schema == null) {
			return null;
		}
		int index = column.isPositional() ? schema.indexOf(null, column.getPosition()) : schema.indexOf(column.getName(), null);
		return index > -1 ? schema.getColumn(index) : null;
	}
}
