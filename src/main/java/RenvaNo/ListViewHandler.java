/*
 * Lists views of a named list, or fetches one view by id, and emits one output row per view. The
 * ListViewRequest calls back into writeProperties, because this object is registered as its
 * processor. listName is kept from execute so that each row can report it.
 */
package RenvaNo;

import java.util.Vector;

public class ListViewHandler implements ServiceHandler, ResultProcessor {

	private Vector sessions = new Vector();
	private String listName = "";

	@Override
	public void execute(RequestContext rc) throws ServiceException {
		// The list input is required. viewid is optional and chooses between fetching one view and
		// fetching every view of the list.
		listName = rc.getInput("list");
		String viewId = rc.getInput("viewid");

		if (StringUtils.isNullOrEmpty(listName)) {
			throw OperationErrorFactory.missingInput("List");
		}

		ListViewRequest r = new ListViewRequest(this);
		SharePointHelper.configureConnection(rc, r);

		// Use the platform HTTP client when it is enabled
		if (StringUtils.usePlatformClient()) {
			StringUtils.applySettings(rc, (String[])null);
			r.addOtherOption("UsePlatformHTTPClient=true");
		}

		try {
			r.setProcessor(this);

			r.setListName(listName);

			// Only single-view requests are recorded in sessions.
			if (!StringUtils.isNullOrEmpty(viewId)) {
				r.setViewId(viewId);
				r.getView();
				sessions.add(r);
			} else if (!StringUtils.isNullOrEmpty(listName)) {
				r.getViewCollection();
			}
			SharePointHelper.afterConnect(rc, r);
		} catch (ServiceException e) {
			SharePointHelper.handleError(rc, r, e);
			SharePointHelper.throwPlatformError(rc, e);
		}

	}

	/**
	 * Returns null when the property is missing or empty, or when nothing was collected. For
	 * "query" the parsed XML text is returned whole. For other properties the first attribute of
	 * each /ViewFields/FieldRef is taken, in order, and joined with commas, for example
	 * "Title,Author".
	 */
	private String buildFieldNames(PropertyBag data, String property) throws ServiceException {

		StringBuilder sbFieldNames = new StringBuilder();

		String xml = data.get(property);

		if (StringUtils.isNullOrEmpty(xml)) {
			return null;
		}

		XmlNavigator dom = new XmlNavigator();
		dom.setXml(xml);
		dom.parse();

		if (StringUtils.textEquals(property, "query")) {
			sbFieldNames.append(dom.getXml());
		} else {
			int count = dom.getChildCount();

			for (int i = 0; i < count; i++) {
				// XPath positions are 1-based, so child i maps to FieldRef[i+1].
				int j = i + 1;
				if (dom.exists("/ViewFields/FieldRef[" + j + "]")) {
					dom.moveTo("/ViewFields/FieldRef[" + j + "]");
				}

				if (i > 0) {
					sbFieldNames.append(",");
				}

				sbFieldNames.append(dom.getAttributeValue(0));

			}
		}



		return StringUtils.isNullOrEmpty(sbFieldNames.toString()) ? null : sbFieldNames.toString();
	}

	@Override
	public String getPrefix() {
		return "";
	}

	@Override
	public void writeProperties(RequestContext rs) throws ServiceException {
		PropertyBag data = rs.getRowData();

		// The row id combines the list input and the view name. For example, list "Tasks" and view
		// "V1" give "Tasks|V1".
		String id = rs.getInput("list") + "|" + data.get("name");

		rs.setOutput("id", id);
		rs.setOutput("list", listName);
		rs.setOutput("viewid", data.get("name"));
		rs.setOutput("name", data.get("displayname"));
		// A missing or unparsable defaultview value is reported as "false".
		rs.setOutput("IsDefault", "" + StringUtils.toBoolean(data.get("defaultview"), false));
		rs.setOutput("fields", this.buildFieldNames(data, "viewfields"));
		rs.setOutput("query", this.buildFieldNames(data, "query"));
		rs.writeRow();
	}
}
