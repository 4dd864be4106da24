/*
 * Runs a named SharePoint operation for the current request. execute captures the paging row limit
 * and hands off to the inherited dispatchWrite with this object as callback. writeLegacy resolves
 * library and list names into outputWriter and then performs the provider picked by
 * isViewOperation. onRow either buffers rows in batch mode or commits them, setting rows@next only
 * while more pages remain. outputWriter, query and totalRows are shared across these steps.
 */
package RenvaNo;

import java.util.Vector;

public class SpsOperationDispatcher extends ListItemBatchWriter implements ResultCallback, Describable {
	/**
	 * Row count of the paging limit, or -1 when no limit is set; onRow compares it against the
	 * next-page count.
	 */
	private int totalRows = -1;

	/**
	 * Maps an operation name to a new provider instance by exact, case-sensitive equality. Several
	 * names share one class: spsUpdateItem, rename and move all use SharePointListWriter, and the
	 * role add and delete differ only by a boolean. A null name throws NullPointerException.
	 */
	public static Describable isViewOperation(String operationname) throws ServiceException {
		Describable provider = null;
		if (operationname.equals("spsListDocuments"))
			provider = new SharePointFileMetadata();
		else if (operationname.equals("spsListItems"))
			provider = new ListItemsOperation();
		else if (operationname.equals("spsAddFolder"))
			provider = new AddFolderOperation();
		else if (operationname.equals("spsDescribeList"))
			provider = new SharePointFieldReader();
		else if (operationname.equals("spsListLists"))
			provider = new ListListsOperation();
		else if (operationname.equals("spsListRoles"))
			provider = new RoleQueryHandler();
		else if (operationname.equals("spsAddRole"))
			provider = new AddRoleOperation();
		else if (operationname.equals("spsUpdateRole"))
			provider = new UpdateRoleOperation();
		else if (operationname.equals("spsDeleteRole"))
			provider = new DeleteRoleOperation();
		else if (operationname.equals("spsUpdateItem"))
			provider = new SharePointListWriter();
		else if (operationname.equals("spsUploadDocument"))
			provider = new UploadDocumentOperation();
		else if (operationname.equals("spsDownloadDocument"))
			provider = new DownloadDocumentOperation();
		else if (operationname.equals("spsCheckInDocument"))
			provider = new SharePointUploader();
		else if (operationname.equals("spsCheckOutDocument"))
			provider = new CheckOutDocumentOperation();
		else if (operationname.equals("spsCopyDocument"))
			provider = new DocumentCopyOperation();
		else if (operationname.equals("spsDeleteDocument"))
			provider = new DeleteDocumentOperation();
		else if (operationname.equals("spsListUsers"))
			provider = new ListUsersOperation();
		else if (operationname.equals("spsAddUsersToGroup"))
			provider = new GroupUserAdder();
		else if (operationname.equals("spsAddUsersToRole"))
			provider = new UserRoleMembershipOperation(true);
		else if (operationname.equals("spsUpdateUser"))
			provider = new UpdateUserOperation();
		else if (operationname.equals("spsDeleteUser"))
			provider = new DeleteUserOperation();
		else if (operationname.equals("spsDeleteUserFromGroup"))
			provider = new DeleteUserFromGroupOperation();
		else if (operationname.equals("spsDeleteUserFromRole"))
			provider = new UserRoleMembershipOperation(false);
		else if (operationname.equals("spsAddAttachment"))
			provider = new AddAttachment();
		else if (operationname.equals("spsListAttachments"))
			provider = new ListAttachmentsOperation();
		else if (operationname.equals("spsDeleteAttachment"))
			provider = new DeleteAttachmentAction();
		else if (operationname.equals("spsDiscardCheckOutDocument"))
			provider = new DiscardCheckOutOperation();
		else if (operationname.equals("spsListVersions"))
			provider = new ListVersionsOperation();
		else if (operationname.equals("spsGetCookie"))
			provider = new GetCookieOperation();
		else if (operationname.equals("spsListGroups"))
			provider = new ListGroupsOperation();
		else if (operationname.equals("spsAddGroup"))
			provider = new AddGroupOperation();
		else if (operationname.equals("spsUpdateGroup"))
			provider = new UpdateGroupOperation();
		else if (operationname.equals("spsDeleteGroup"))
			provider = new DeleteGroupOperation();
		else if (operationname.equals("spsDownloadAttachment"))
			provider = new DownloadAttachmentOperation();
		else if (operationname.equals("spsListSubSites"))
			provider = new ListSubSitesOperation();
		else if (operationname.equals("spsAddList"))
			provider = new ListTemplateProcessor();
		else if (operationname.equals("spsAddListColumn"))
			provider = new ColumnUpdate();
		else if (operationname.equals("spsUpdateList"))
			provider = new UpdateListOperation();
		else if (operationname.equals("spsUpdateListColumn"))
			provider = new UpdateListColumnOperation();
		else if (operationname.equals("spsDeleteList"))
			provider = new FallbackProcedure();
		else if (operationname.equals("spsDeleteListColumn"))
			provider = new ListFieldDeleter();
		else if (operationname.equals("spsListPermissions"))
			provider = new ListPermissionsOperation();
		else if (operationname.equals("spsRenameAttachmentOrDocument") || operationname.equals("spsMoveAttachmentOrDocument"))
			provider = new SharePointListWriter();
		else {
			// Any name not listed fails here, with the name placed in the message.
			throw OperationErrorFactory.create("The operation [{0}] has not been mapped.", operationname);
		}
		return provider;
	}

	@Override
	public void execute(RequestContext context) throws ServiceException {
		// The row limit is captured before dispatching so that onRow can compare page counts
		// against it.
		initialize(context);
		captureRowLimit();
		super.dispatchWrite(context, this, context.getInput("operationname"), outputWriter.get("list"));
	}

	@Override
	protected void writeLegacy(RequestContext context, String destTable, String readOnlyList) throws ServiceException {
		// Item-level permission listing takes its own path and skips the library and list
		// resolution below.
		if (destTable.equals("spsListPermissions") && !StringUtils.isNullOrEmpty(outputWriter.get("itemid"))) {
			((ContextRequest) context).perform(new RoleAssignmentListing(), outputWriter, this);
		} else {
			// Copies each field with a value found in the statement into outputWriter, so the
			// provider receives the inserted or updated values.
			if (query != null && (query.getInsert() != null || query.getUpdate() != null)) // the values an INSERT or UPDATE of a built-in table (Roles, Users...) gives
				for (QueryElement field : query.getNode().getFields())
					if (ColumnUtils.findValue(query.getNode().getFields(), field.getName()) != null)
						outputWriter.set(field.getName(), ColumnUtils.findValue(query.getNode().getFields(), field.getName()));
			// Names must be resolved before the provider runs, because it reads library, list and
			// related keys from outputWriter.
			prepareLibrary(context);
			extraFields.clear();
			ContextRequest rq = (ContextRequest) context;
			Describable op = isViewOperation(destTable);
			rq.perform(op, outputWriter, this);
		}
	}

	/**
	 * Converts the library and list inputs into the names the provider needs, then requires
	 * operationname and carries over paging state.
	 */
	private void prepareLibrary(RequestContext context) throws ServiceException {
		String library = context.getInput("library") == null ? "" : context.getInput("library");
		String subfolder = "";
		// split "library/subfolder" into its two parts
		if (library.indexOf("/") > 0 && library.indexOf("/") < library.length() - 1) {
			subfolder = library.substring(library.indexOf("/") + 1);
			library = library.substring(0, library.indexOf("/"));
		}
		if (!StringUtils.isNullOrEmpty(library))
			try {
				ConnectionInfo table = new ConnectionInfo(connection.getTables(null, null, null));
				String tableKey = library.toLowerCase();
				String libraryDisplayValue = library;
				// A known document-library table supplies its path, while the display value keeps
				// the name as typed. Otherwise the input is treated as a path and findLibraryTable
				// looks up its display name.
				if (table.contains(tableKey) && isDocumentLibrary(table.get(tableKey))) {
					library = table.get(tableKey).get("libraryPathValue");
					if (subfolder.length() > 0) {
						libraryDisplayValue = libraryDisplayValue + "/" + subfolder;
						library = library + "/" + subfolder;
					}
				} else {
					libraryDisplayValue = findLibraryTable(table, library);
					if (subfolder.length() > 0) {
						library = library + "/" + subfolder;
						if (libraryDisplayValue != null)
							libraryDisplayValue = libraryDisplayValue + "/" + subfolder;
					}
				}
				// Falls back to the path when no display name was found.
				outputWriter.set("libraryDisplayValue", !StringUtils.isNullOrEmpty(libraryDisplayValue) ? libraryDisplayValue : library);
				outputWriter.set("library", library);
			} catch (Exception e) {
				throw ExceptionConverter.wrap((Throwable) e);
			}
		String listId = outputWriter.get("list");
		if (!StringUtils.isNullOrEmpty(listId)) {
			// "table" keeps the name as given; for a known table, "list" becomes its internal name
			// and the given name moves to ListDisplayName.
			outputWriter.set("table", listId);
			try {
				ConnectionInfo table = new ConnectionInfo(connection.getTables(null, null, null));
				if (table.contains(listId.toLowerCase())) {
					outputWriter.set("list", table.getProperty(listId.toLowerCase(), "internaltablename"));
					outputWriter.set("ListDisplayName", listId);
				}
			} catch (Exception e) {
				throw ExceptionConverter.wrap((Throwable) e);
			}
		}
		if (StringUtils.isNullOrEmpty(context.getInput("operationname")))
			throw OperationErrorFactory.create("The input '{0}' must be specified.", "operationname");
		// Carries the previous page token forward so the provider can continue paging.
		outputWriter.set("nextpage", outputWriter.get("rows@next"));
		addColumnValues(outputWriter.get("list"), outputWriter);
	}

	@Override
	public String getDefaultPath() {
		return "";
	}

	@Override
	public void onRow(PropertyBag bag) throws ServiceException {
		// In batch mode rows are buffered, and committing them is left to the batch writer.
		if (batchMode) { // (writeBatches sends the batch's rows)
			rows.add(bag);
			return;
		}
		if (!StringUtils.isNullOrEmpty(bag.get("nextpage"))) {
			String[] nextpageParts = StringUtils.split(bag.get("nextpage"), "\n");
			// nextpage has the form "token\ncount". When the count equals totalRows, e.g. 50 and
			// 50, the row is committed without rows@next, which ends paging.
			if (nextpageParts.length == 2 && StringUtils.toInt(nextpageParts[1]) == totalRows) {
				context.commitRow();
				return;
			}
			context.setOutput("rows@next", bag.get("nextpage"));
		}
		context.commitRow();
	}

	private void captureRowLimit() {
		// Only set when a limit exists; the stored value comes from getRowCount.
		if (query != null && query.getPaging() != null && query.getPaging().getLimit() != null)
			totalRows = query.getPaging().getRowCount();
	}

	/**
	 * For a list queried with criteria or a filter, fills values for each non-indexed column. A
	 * column among the tracker's cleared columns is set to an empty string. Otherwise a value is
	 * set only if the conditions give one. Keys use the internal column name when defined, and
	 * matching against the cleared list is case-insensitive.
	 */
	private void addColumnValues(String list, PropertyBag bag) throws ServiceException {
		if (list != null && query != null && (query.getCriteria() != null || query.getFilter() != null)) { // (a built-in table, Roles..., names no list)
			String fieldStr = tracker.getClearedColumns(query.getStatement());
			Vector<String> fields = StringUtils.toVector(fieldStr.toLowerCase().split(","));
			ColumnDefinition[] fieldMetadata = ColumnUtils.getColumns((SharePointContext) connection, (String) null, (String) null, list);
			CloneableList predicates = query.getStatement().getConditions();
			for (ColumnDefinition definition : fieldMetadata) {
				String fieldName = definition.getTypeName();
				if (!definition.isIndexed()) {
					String predicateValue = ColumnUtils.findValue(predicates, fieldName);
					String internalFieldName = StringUtils.isNullOrEmpty(definition.getProperty("other:internalColumnName")) ? fieldName : definition.getProperty("other:internalColumnName");
					if (fields.indexOf(fieldName.toLowerCase()) != -1) {
						bag.set(internalFieldName, "");
						continue;
					}
					if (predicateValue != null)
						bag.set(internalFieldName, predicateValue);
				}
			}
		}
	}

	/**
	 * Linear scan: the first document library whose other:libraryPathValue equals the path gives
	 * its internal table name; no match gives null.
	 */
	private String findLibraryTable(ConnectionInfo tdc, String library) throws ServiceException {
		for (int i = 0; i < tdc.size(); i++) {
			TableMetadata rsmd = tdc.getAt(i);
			if (isDocumentLibrary(rsmd) &&
					StringUtils.areEqual(rsmd.get("other:libraryPathValue"), library))
				return rsmd.get("other:internalTableName");
		}
		return null;
	}
}
