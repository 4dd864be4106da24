package RenvaNo;

// Gives the columns that identify the rows a statement changes (its "roles": the key columns of its table).
public interface RoleProvider {
	CloneableList<NamedSchemaElement> getRoles(BatchModifyOperation.Services services, ClientConnection connection, Node statement) throws Exception;

	// the key columns (IsKey) of the statement's table, from the MetadataProvider among the services
	RoleProvider KEYS = (services, connection, statement) -> {
		CloneableList<NamedSchemaElement> keys = new CloneableList<NamedSchemaElement>();
		MetadataProvider metadata = (MetadataProvider) services.getService(MetadataProvider.class);
		Principal t = statement.getTable();
		ColumnDefinition[] columns = metadata == null || t == null ? null : metadata.getColumns(t.getCatalog(), t.getSchema(), t.getName());
		for (int i = 0; columns != null && i < columns.length; i++)
			if (columns[i].isKey())
				keys.add(new ColumnNode(columns[i].getColumnName()));
		return keys;
	};
}
