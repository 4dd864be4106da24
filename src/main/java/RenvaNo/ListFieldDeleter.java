/*
 * Deletes a field from a SharePoint list through an update-list request and reports Success. The
 * display column name is resolved to its internal name and sent as the single typed value. The
 * DeleteFields part of the response is then parsed and status-checked.
 */
package RenvaNo;

public class ListFieldDeleter implements Describable
	{

	@Override
	public void execute(RequestContext request) throws ServiceException
	{
		ExecutionContext context = new ExecutionContext(this);
		SharePointHelper.prepare(request, context);
		boolean fieldExists = false;
		String listName = request.getParameter("list");
		context.reset();
		// ColumnName is resolved within the list named by the list parameter.
		String internalColumnName = SharePointHelper.getInternalColumnName(request, listName, request.getParameter("ColumnName"));
		context.setValue(0, internalColumnName);
		context.setType(0, 1);
		context.setResultPath("/Envelope/Body/UpdateListResponse/UpdateListResult/Results/DeleteFields");
		context.setParseResult(true);
		try
		{
			context.send(listName);
			context.checkStatus(OperationErrorFactory.fromName("SuccessWithError"));
			fieldExists = true;
		} catch(ServiceException e) {
			// an error carrying 0x00000000 is reported as success, any other is rethrown
			SharePointHelper.handleError(request, context, e);
			String hresult = StringUtils.errorMessage(e);
			if(StringUtils.contains(hresult, "0x00000000", true)){
				fieldExists = true;
			}else{
				SharePointHelper.handleError(request, context, e);
				throw(e);
			}
		}
		// Success is true after a clean status check or when the error text contains 0x00000000;
		// any other error escapes before this line.
		request.getResults().put("Success", StringUtils.fromBoolean(fieldExists));
		request.finish();
	}

	@Override
	public String getName() {
		return null;
	}
}
