package RenvaNo;

// SelectAllProxy (REST): a SELECT * of a table, run by the table-reading operation (EXECUTESEARCH) of the driver's registry.
public class RestSelectAllProxy implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		Describable search = DefaultOperations.create().create("RSSBUS.SHAREPOINTRESTADOOPS.EXECUTESEARCH");
		if (search == null)
			throw OperationErrorFactory.error("No operation reads the REST tables.");
		search.execute(ctx);
	}
}
