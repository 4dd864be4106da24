package RenvaNo;

// spsUpdateList: Lists.asmx UpdateList of the list properties (Title, Description).
public class UpdateListOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		StringBuilder props = new StringBuilder("<List");
		for (String name : new String[] { "Title", "Description", "EnableVersioning", "EnableAttachments", "Hidden" })
			if (c.getInput(name) != null)
				props.append(" ").append(name).append("=\"").append(StringUtils.escapeXml(c.getInput(name))).append("\"");
		props.append("/>");
		ExecutionContext list = new ExecutionContext(null);
		SharePointHelper.prepare(c, list);
		list.callMethod("UpdateList", "", "listName", c.getInput("list"), "listProperties", props.toString(), "listVersion", "");
		c.setOutput("Success", "true");
		c.commitRow();
	}
}
