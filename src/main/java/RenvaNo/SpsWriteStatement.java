package RenvaNo;

// INSERT/DELETE on the statement's list over SOAP: in batches from Table#TEMP, or one item (writeLegacy).
public abstract class SpsWriteStatement extends ListItemBatchWriter implements ResultCallback, Describable {
	private final String operation;

	protected SpsWriteStatement(String operation) {
		this.operation = operation;
	}

	@Override
	public void execute(RequestContext context) throws ServiceException {
		initialize(context);
		Principal table = query.getStatement().getTable();
		if (table == null || StringUtils.isEmpty(table.getName()))
			throw OperationErrorFactory.create("The list must be specified.");
		setList(context, table.getName());
		dispatchWrite(context, this, operation, table.getName());
	}

	// the "list" input: the list's internal name, else its name
	protected void setList(RequestContext context, String list) throws ServiceException {
		TableInfo tableInfo = ColumnUtils.resolveTable(context, list, false);
		String internalName = tableInfo == null ? null : tableInfo.getValue("internaltablename");
		outputWriter.set("list", StringUtils.isEmpty(internalName) ? list : internalName);
	}

	// runs the SOAP writer on outputWriter and sends its rows
	protected void write(RequestContext context, Describable writer) throws ServiceException {
		context.execute(writer, outputWriter, this);
		ColumnUtils.flushRows(context, rows);
		throwIfFailed();
	}

	@Override
	public void onRow(PropertyBag response) throws ServiceException {
		rows.add(response);
		captureError(response);
	}
}
