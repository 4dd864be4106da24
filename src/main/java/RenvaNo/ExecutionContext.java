package RenvaNo;

// The Lists.asmx SOAP client of list and field definitions: GetList (a row per Field, with the list's regional
// settings), AddList, and UpdateList (fields to delete: setValue(i, name)/setType(i, 1), then send(list)).
public class ExecutionContext extends SharePointSoapClient {
	public int language;
	public int locale;
	public int calendarType;
	public int timeZone;
	public int sortOrder;
	private final java.util.Vector<String> values = new java.util.Vector<String>();
	private final java.util.Vector<Integer> types = new java.util.Vector<Integer>();

	public ExecutionContext(Object handler) {
		super(null);
		setHandler(handler);
	}

	@Override
	public void reset() {
		super.reset();
		if (values != null) {
			values.clear();
			types.clear();
		}
	}

	public void setValue(int index, String value) {
		while (values.size() <= index)
			values.add("");
		values.set(index, value);
	}

	// 1 = delete the field named by the value at index
	public void setType(int index, int type) {
		while (types.size() <= index)
			types.add(0);
		types.set(index, type);
	}

	public void getList(String listName) throws ServiceException {
		TextBuffer path = new TextBuffer();
		beginRequest();
		beginSoapRequest("GetList", path);
		addParameter("listName", listName);
		sendAndParse(listsUrl.getString(), path.getString() + "/List/Fields/Field/");
	}

	public void createList(String listName, String description, int templateId) throws ServiceException {
		if (StringUtils.isNullOrEmpty(listName))
			throw OperationErrorFactory.missingInput("The input '{0}' must be specified.", "List");
		TextBuffer path = new TextBuffer();
		beginRequest();
		beginSoapRequest("AddList", path);
		addParameter("listName", listName);
		addParameter("description", description == null ? "" : description);
		addParameter("templateID", String.valueOf(templateId));
		sendAndParse(listsUrl.getString(), path.getString() + "/List/");
	}

	// UpdateList of listName with the fields set by setValue/setType (type 1 = delete)
	public void send(String listName) throws ServiceException {
		TextBuffer path = new TextBuffer();
		beginRequest();
		beginSoapRequest("UpdateList", path);
		addParameter("listName", listName);
		StringBuilder del = new StringBuilder();
		for (int i = 0; i < values.size(); i++)
			if (i < types.size() && types.get(i) == 1)
				del.append("<Method ID=\"").append(i + 1).append("\"><Field Name=\"").append(StringUtils.escapeXml(values.get(i))).append("\"/></Method>");
		if (del.length() > 0)
			addXmlParameter("deleteFields", "<Fields>" + del + "</Fields>");
		addParameter("listVersion", "");
		// the rows are the Method results inside the result element (path and parsing set before the request began)
		super.setResultPath(resultPath == null ? null : resultPath + "/*");
		super.setParseResult(parseResult);
		super.send(listsUrl.getString());
	}

	private String resultPath;
	private boolean parseResult;

	@Override
	public void setParseResult(boolean parse) {
		parseResult = parse;
		super.setParseResult(parse);
	}

	@Override
	public void setResultPath(String path) {
		resultPath = path;
		super.setResultPath(path);
	}

	// throws error with the ErrorCode of a parsed result row, 0x00000000 (success) too: the caller tells them apart (SuccessWithError)
	public void checkStatus(ServiceException error) throws ServiceException {
		for (PropertyBag row : listItems)
			for (String name : row.findNames("*"))
				if (name.toLowerCase().endsWith("errorcode")) {
					String code = row.get(name);
					if (!StringUtils.isNullOrEmpty(code))
						throw new ServiceException(error == null ? code : error.getCode(), code + ": " + errorText(row));
				}
	}

	private static String errorText(PropertyBag row) {
		for (String name : row.findNames("*"))
			if (name.toLowerCase().endsWith("errortext"))
				return row.get(name);
		return "";
	}
}
