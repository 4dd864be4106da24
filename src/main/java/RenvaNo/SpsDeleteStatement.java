package RenvaNo;

// DELETE from a list over SOAP (EXECUTEDELETE): the item named by WHERE ID = n (UpdateListItems Cmd="Delete" through
// ListItemDeleter), or batches of items whose IDs are read from Table#TEMP.
public class SpsDeleteStatement extends SpsWriteStatement {
	public SpsDeleteStatement() {
		super("spsDelete");
	}

	@Override
	protected void writeLegacy(RequestContext context, String operation, String list) throws ServiceException {
		DeleteStatement delete = query.getDelete();
		String id = delete == null ? null : ColumnUtils.findFilterValue(delete.getWhere(), "ID");
		if (StringUtils.isEmpty(id))
			throw OperationErrorFactory.create("Specify the {0} column to delete data in the {1} table.", "ID", list);
		setList(context, list);
		outputWriter.set("itemid", id);
		write(context, new ListItemDeleter());
	}
}
