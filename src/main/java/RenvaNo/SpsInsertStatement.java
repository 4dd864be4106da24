package RenvaNo;

// INSERT into a list over SOAP (EXECUTEINSERT): one item from the VALUES row (UpdateListItems Cmd="New" through
// ListItemBatchUpdater), or batches of items read from Table#TEMP.
public class SpsInsertStatement extends SpsWriteStatement {
	public SpsInsertStatement() {
		super("spsInsert");
	}

	@Override
	protected void writeLegacy(RequestContext context, String operation, String list) throws ServiceException {
		InsertIntoStatement insert = query.getInsert();
		if (insert == null || insert.getRows() == null || insert.getRows().isEmpty())
			throw OperationErrorFactory.create("The {0} query is invalid. Error: {1}", query.getText(), "Only INSERT ... VALUES is supported.");
		setList(context, list);
		Principal table = insert.getTable();
		ColumnDefinition[] columns = ColumnUtils.getColumns(connection, table.getCatalog(), table.getSchema(), table.getName());
		CloneableList<NamedSchemaElement> names = insert.getElements();
		ExpressionList<Expression> values = insert.getRows().get(0);
		for (int i = 0; i < names.size() && i < values.size(); i++) {
			ColumnDefinition column = findColumn(columns, names.get(i).getName());
			Expression value = values.get(i);
			String text = value != null && value.isEvaluable() ? value.evaluate().format(null) : null;
			outputWriter.add("name", column == null ? names.get(i).getName() : tracker.columnInternalName(column));
			outputWriter.add("value", text == null ? "" : text);
			outputWriter.add("format", column == null ? "String" : StringUtils.valueOf(column.getMaxLength()));
		}
		write(context, new ListItemBatchUpdater());
	}

	private static ColumnDefinition findColumn(ColumnDefinition[] columns, String name) {
		for (ColumnDefinition column : columns)
			if (column.getName().equalsIgnoreCase(name))
				return column;
		return null;
	}
}
