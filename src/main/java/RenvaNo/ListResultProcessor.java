package RenvaNo;

import java.util.List;

// Base of the SOAP operations that list the rows of a list or library (SharePointListRequest's GetListItems, inputs library,
// subfolder ("*" = all folders), rowlimit, query, viewfields, viewid, nextpage): initFields reads the inputs,
// mapFileFields copies each z:row's ows_ attributes to the output row (flatten: also without "ows_" and lookup ids).
public abstract class ListResultProcessor implements Describable {
	protected boolean flatten = true;
	protected PropertyBag currentRow;
	private String library, subfolder, rowLimit, query, viewFields, viewId, pagingId;

	@Override
	public void execute(RequestContext context) throws ServiceException {
		Command command = (Command) context;
		initFields(command);
		SharePointListRequest request = new SharePointListRequest(this);
		SharePointHelper.configureConnection(command, request);
		request.setListName(library);
		request.setQuery(StringUtils.defaultIfEmpty(query, ""));
		request.setViewFields(viewFields);
		if ("*".equals(subfolder))
			request.config("Scope=RecursiveAll");
		else if (!StringUtils.isEmpty(subfolder))
			request.config("Subfolder=" + StringUtils.escapeXml(library + "/" + subfolder));
		if (!StringUtils.isEmpty(viewId))
			request.config("ViewId=" + viewId);
		if (!StringUtils.isEmpty(rowLimit))
			request.config("RowLimit=" + rowLimit);
		request.setPagingToken(StringUtils.defaultIfEmpty(pagingId, ""));
		request.getListItems();
		String next = request.getNextPagingToken();
		List<PropertyBag> rows = request.getRows();
		for (int i = 0; i < rows.size(); i++) {
			currentRow = rows.get(i);
			if (i == rows.size() - 1 && !StringUtils.isEmpty(next))
				command.getRequest().set("nextpage", next + "\n" + rows.size());
			mapFileFields(command);
		}
	}

	public void initFields(Command command) throws ProtocolException {
		library = command.getInput("library");
		if (StringUtils.isEmpty(library))
			throw OperationErrorFactory.error("The input '{0}' must be specified.", "Library");
		subfolder = SharePointHelper.getInputOrDefault("subfolder", command, "");
		if (library.indexOf('/') > 0 && (StringUtils.isEmpty(subfolder) || "*".equals(subfolder))) { // "library/folder", as the dispatcher passes a library's folder
			subfolder = library.substring(library.indexOf('/') + 1);
			library = library.substring(0, library.indexOf('/'));
		}
		rowLimit = command.getInput("rowlimit");
		query = command.getInput("query");
		viewFields = command.getInput("viewfields");
		viewId = command.getInput("viewid");
		pagingId = command.getInput("nextpage");
		if (pagingId != null && pagingId.indexOf('\n') >= 0)
			pagingId = pagingId.substring(0, pagingId.indexOf('\n'));
	}

	public void mapFileFields(Command command) throws ProtocolException {
		Request request = command.getRequest();
		for (String field : currentRow.getNames()) {
			String name = field.toLowerCase(), value = currentRow.get(field);
			request.set(name, value);
			if (flatten && name.startsWith("ows_"))
				request.set(name.substring(4), cleanValue(value));
		}
	}

	// a lookup value "12;#text" without its id
	protected static String cleanValue(String value) {
		int p = value == null ? -1 : value.indexOf(";#");
		return p < 0 ? value : value.substring(p + 2);
	}
}
