/*
 * Serves a list's item versions as rows. execute checks that the requested table is marked as a
 * version view, then collects item ids: either the single id already in outputWriter or a page
 * fetched through ListItemsCommand. writeItems then runs ListItemVersionsRequest once per id. Each
 * run reports back through onRow, which stores the results in extraFields, and fillRows maps each
 * stored attribute onto a column index and flushes one row per version. The id page marker goes
 * into an extra column placed after all table columns.
 */
package RenvaNo;

import java.util.HashMap;
import java.util.Vector;

public class ListItemHandler
extends ListItemBatchWriter
implements ResultCallback, Describable {
	private String nextMarker = "";

	@Override
	public void execute(RequestContext request)
			throws ServiceException {
		this.initialize(request);

		Principal principal = this.query.getSelect().getTable();
		CloneableList columns = this.query.getSelect().getColumns();
		Vector fieldsStrings = new Vector();
		// Set when the selection contains an id expression. It is passed on as isFetchAll, so
		// every column's field name is requested instead of only the selected ones.
		boolean existId = false;
		for (NamedSchemaElement column : (CloneableList<NamedSchemaElement>) columns) {
			if (column instanceof IdExpression) {
				existId = true;
				continue;
			}
			if (column instanceof ColumnNode) {
				fieldsStrings.add(StringUtils.lowerCase(column.getName()));
			}
		}
		String table = principal.getTable();
		ConnectionInfo coll = this.connection.getTableInfo(principal.getCatalog(), principal.getSchema(),
				table, true);
		// Fails unless the table is known and its other:isVersionView property parses as true.
		if(!coll.hasTable(table) || !StringUtils.toBoolean(coll.getProperty(table, "other:isVersionView"), false)) {
			throw OperationErrorFactory.create("The '{0}' table is not supported in REST API.", table);
		}


		outputWriter.put("other:originalTableName", coll.getProperty(table, "other:originalTableName"));
		outputWriter.put("listid", coll.getProperty(table, "other:listID"));
		Vector ids = null;
		String id = outputWriter.get("id");
		// Without an explicit id, one page of ids is fetched and its marker is kept for fillRows.
		// With an id, only that item is processed.
		if (StringUtils.isEmpty(id)) {
			ItemIdCollector collector = this.fetchItemIds();
			ids = collector.getIds();
			this.nextMarker = collector.getItemMarker();
		} else {
			ids = new Vector();
			ids.add(id);
		}
		writeItems(request, principal, ids, fieldsStrings, Boolean.valueOf(existId));
	}

	@Override
	public String getName() {
		return "";
	}

	private void writeItems(
			RequestContext request,
			Principal principal,
			Vector<String> ids,
			Vector<String> fields,
			Boolean isFetchAll)
					throws ServiceException {
		String versionColumn = "";
		HashMap dataTypes = new HashMap();
		HashMap attributeType = new HashMap();
		// Running column index. dataTypes maps each column name to it, and isCalculated is indexed
		// by it.
		int dataType = 0;
		ColumnDefinition[] columns = ColumnUtils.getColumns((SharePointContext) this.connection, principal.getCatalog(), principal.getSchema(), principal.getTable());
		boolean[] isCalculated = new boolean[columns.length];
		for (ColumnDefinition column : columns) {
			String originalAttribute = StringUtils.defaultIfEmpty(column.getValue("other:internalColumnName"), column.getName());
			String attribute = StringUtils.lowerCase(originalAttribute);
			if (StringUtils.equalsIgnoreCase(originalAttribute, "_uiversionstring")) {
				versionColumn = column.getName();
			}
			// A lower-cased attribute that is already taken gets an "_id" suffix, so a second
			// "title" becomes "title_id" and both columns stay reachable.
			if (attributeType.containsKey(attribute)) {
				attribute = attribute + "_id";
			}
			attributeType.put(attribute, column.getName());
			dataTypes.put(column.getName(), dataType);
			isCalculated[dataType] = StringUtils.isEqual(column.getValue("other:dataSourceDataType"), "Calculate", true);
			outputWriter.put("internalname#", attribute);
			if (isFetchAll.booleanValue()) {
				outputWriter.put("fieldName#", originalAttribute);
			} else {
				if (fields.contains(column.getName().toLowerCase())) {
					outputWriter.put("fieldName#", originalAttribute);
				}
			}
			++dataType;
		}
		// The marker slot takes the index after the last column, for example 5 when there are five
		// columns, which is why rows are sized to dataTypes.size().
		dataTypes.put("rows@next", dataType);
		for (int itr = 0; itr < ids.size(); ++itr) {
			outputWriter.put("itemid", ids.get(itr));
			// extraFields is cleared before each request so that fillRows sees only this item's
			// version rows.
			extraFields.clear();
			outputWriter.put("versionfieldname", versionColumn);
			((ContextRequest) request).execute(new ListItemVersionsRequest(),
					outputWriter, this);
			fillRows(dataTypes, attributeType, isCalculated);
		}
	}

	private void fillRows(HashMap dataTypes, HashMap attributeType, boolean[] isCalculated)
			throws ServiceException {
		for (int itr = 0; itr < extraFields.size(); ++itr) {
			Vector row = new Vector();
			row.setSize(dataTypes.size());
			context.getRowSet().setColumnIndexes(dataTypes);
			AbstractAttributeStore data = (AbstractAttributeStore) extraFields.get(itr);
			Vector keys = data.getNames("*");
			for (int j = 0; j < keys.size(); ++j) {
				String key = (String) keys.elementAt(j);
				if (attributeType.containsKey(key)) {
					String value = (String) attributeType.get(key);
					String dataValue = data.getValue(key);

					if (dataValue != null && dataTypes.containsKey(value)) {
						// For calculated columns, the text up to and including the first ";#" is
						// dropped, so "a;#b;#c" becomes "b;#c".
						if (isCalculated[(Integer) dataTypes.get(value)] && dataValue.indexOf(";#") >= 0) {
							dataValue = dataValue
									.substring(dataValue.indexOf(";#") + ";#".length());
						}
						row.set((Integer) dataTypes.get(value), dataValue);
					}
				}
			}
			context.getRowSet().addRow(row);
			// the last row carries the marker for the next page
			if (itr >= extraFields.size() - 1) {
				row.set((Integer) dataTypes.get("rows@next"), nextMarker);
			}
			context.flushRow();
		}
	}

	@Override
	public void onRow(PropertyBag data) throws ServiceException {
		AbstractAttributeStore aas = ((StorePropertyBag) data).getStore();
		extraFields.add(aas);
	}

	private ItemIdCollector fetchItemIds() throws ServiceException {
		// The id query reads the ID field of the original list, continuing from a rows@next marker
		// when the request carries one.
		outputWriter.put("list", outputWriter.get("other:originalTableName"));
		outputWriter.put("fields", "ID");
		outputWriter.put("internalname", "ID", 0);
		if (!StringUtils.isEmpty(outputWriter.get("rows@next"))) {
			outputWriter.put("itemmarker", outputWriter.get("rows@next"));
		}
		ItemIdCollector helper = this.new ItemIdCollector();
		((ContextRequest) context).execute(new ListItemsCommand(), outputWriter, helper);
		return helper;
	}

	/**
	 * Callback for the id query. It collects ids in arrival order and tracks the page marker.
	 */
	class ItemIdCollector implements ResultCallback {
		private Vector<String> ids;
		private String itemMarker;

		@Override
		public void onRow(PropertyBag data)
				throws ServiceException {
			ids.add(data.get("id"));
			String itemMarkerCandidate = data.get("itemmarker");
			if (!StringUtils.isEmpty(itemMarkerCandidate)) {
				// Takes a non-empty candidate unless it differs from the current marker only in
				// case. For example, "A" then "a" keeps "A", while "A" then "B" gives "B".
				if (StringUtils.isEmpty(itemMarker) || !StringUtils.equalsIgnoreCase(itemMarker, itemMarkerCandidate)) {
					itemMarker = itemMarkerCandidate;
				}
			}
		}

		public Vector<String> getIds() {
			return ids;
		}

		public String getItemMarker() {
			return itemMarker;
		}

		public ItemIdCollector() {
			this.ids = new Vector();
			this.itemMarker = "";
		}
	}
}
