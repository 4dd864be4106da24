package RenvaNo;

// DELETE from a list over SOAP (EXECUTEDELETE): the item named by WHERE ID = n (UpdateListItems Cmd="Delete" through
// ListItemDeleter), or batches of items whose IDs are read from Table#TEMP.
public class SpsDeleteStatement extends ListItemBatchWriter implements ResultCallback, Describable {

	@Override
	public void execute(RequestContext context) throws ServiceException {
		initialize(context);
		Principal table = query.getStatement().getTable();
		if (table == null || StringUtils.isEmpty(table.getName()))
			throw ErrorFactory2.create("The list must be specified.");
		dispatchWrite(context, this, "spsDelete", table.getName());
	}

	@Override
	protected void writeLegacy(RequestContext context, String operation, String list) throws ServiceException {
		DeleteStatement delete = query.getDelete();
		String id = delete == null ? null : ColumnUtils.findFilterValue(delete.getWhere(), "ID");
		if (StringUtils.isEmpty(id))
			throw ErrorFactory2.create("Specify the {0} column to delete data in the {1} table.", "ID", list);
		TableInfo tableInfo = ColumnUtils.resolveTable(context, list, false);
		String internalName = tableInfo == null ? null : tableInfo.getValue("internaltablename");
		outputWriter.set("list", StringUtils.isEmpty(internalName) ? list : internalName);
		outputWriter.set("itemid", id);
		context.execute(new ListItemDeleter(), outputWriter, this);
		ColumnUtils.flushRows(context, rows);
		throwIfFailed();
	}

	@Override
	public void onRow(PropertyBag response) throws ServiceException {
		rows.add(response);
		captureError(response);
	}
}
