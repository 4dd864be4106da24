package RenvaNo;

// spsAddListColumn (and AddList's columns): Lists.asmx UpdateList newFields, one Method per ColumnName# input.
public class ColumnUpdate implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		ExecutionContext list = new ExecutionContext(null);
		SharePointHelper.prepare(c, list);
		list.callMethod("UpdateList", "/Results/*/Method", "listName", c.getInput("list"), fieldsParameter(), fields(c, fieldsParameter().equals("newFields") ? "Text" : null), "listVersion", "");
		for (PropertyBag method : list.getRows()) { // a column the server refused (a duplicate name...): its ErrorText
			String code = method.get("ErrorCode");
			if (code != null && !code.equals("0x00000000"))
				throw OperationErrorFactory.create(StringUtils.defaultIfEmpty(method.get("ErrorText"), code));
		}
		c.setOutput("Success", "true");
		c.commitRow();
	}

	protected String fieldsParameter() {
		return "newFields";
	}

	// <Fields><Method ID><Field Name DisplayName Type MaxLength Required><Default/></Field></Method>... from the indexed column inputs;
	// a column given no type gets defaultType (new columns: Text; updated columns keep theirs), a type given is mapped by SharePointHelper.mapColumnType
	static String fields(RequestContext c, String defaultType) throws ServiceException {
		StringBuilder b = new StringBuilder("<Fields>");
		for (int i = 0; i < c.getInputCount("ColumnName"); i++) {
			String name = c.getInput("ColumnName", i);
			b.append("<Method ID=\"").append(i + 1).append("\"><Field Name=\"").append(StringUtils.escapeXml(name)).append('"');
			attr(b, "DisplayName", StringUtils.isNullOrEmpty(c.getInput("DisplayName", i)) ? name : c.getInput("DisplayName", i));
			attr(b, "Type", c.getInput("ColumnType", i) == null ? defaultType : SharePointHelper.mapColumnType(c.getInput("ColumnType", i)));
			attr(b, "MaxLength", c.getInput("MaxLength", i));
			attr(b, "Required", c.getInput("Required", i) == null ? null : String.valueOf(Boolean.parseBoolean(c.getInput("Required", i))).toUpperCase());
			b.append('>');
			if (!StringUtils.isNullOrEmpty(c.getInput("DefaultValue", i)))
				b.append("<Default>").append(StringUtils.escapeXml(c.getInput("DefaultValue", i))).append("</Default>");
			b.append("</Field></Method>");
		}
		return b.append("</Fields>").toString();
	}

	private static void attr(StringBuilder b, String name, String value) {
		if (!StringUtils.isNullOrEmpty(value))
			b.append(' ').append(name).append("=\"").append(StringUtils.escapeXml(value)).append('"');
	}
}
