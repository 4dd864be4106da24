package RenvaNo;

import org.w3c.dom.Element;

// spsListItems: Lists.asmx GetListItems (CAML query, view fields, row limit, paging token in nextpage); one row per z:row, ows_ prefix dropped.
public class ListItemsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String options = "<QueryOptions>" + (StringUtils.isNullOrEmpty(c.getInput("nextpage")) ? "" : "<Paging ListItemCollectionPositionNext=\"" + SoapCall.escape(c.getInput("nextpage")) + "\"/>")
				+ (StringUtils.isNullOrEmpty(c.getInput("folder")) ? "" : "<Folder>" + SoapCall.escape(c.getInput("folder")) + "</Folder>") + "</QueryOptions>";
		String query = c.getInput("query");
		Element r = SoapCall.call(c, "Lists", "GetListItems", "listName", c.getInput("list"), "viewName", c.getInput("view"),
				"query", StringUtils.isNullOrEmpty(query) ? null : query, // XML: SoapCall wraps it in the parameter's element
				"viewFields", StringUtils.isNullOrEmpty(c.getInput("viewfields")) ? null : c.getInput("viewfields"),
				"rowLimit", c.getInput("rowlimit"), "queryOptions", options);
		Element data = SoapCall.first(r, "data");
		String next = data == null ? "" : data.getAttribute("ListItemCollectionPositionNext");
		for (Element row : SoapCall.all(r, "row")) {
			if (!StringUtils.isNullOrEmpty(next))
				c.setOutput("nextpage", next);
			SoapCall.emit(c, row);
		}
	}
}
