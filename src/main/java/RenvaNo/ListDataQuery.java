/*
 * Reads list items for a query and emits them as rows. execute resolves the list from the query's
 * table and sets request options in outputWriter from list metadata, limits and overrides. It then
 * maps the columns and sends one ListItemsCommand with this object as callback. onRow stores each
 * returned record in extraFields, and emitRows turns each record into a positioned row and flushes
 * it. A row counter in the context's state store is shared across executions, so the limit counts
 * rows pushed on earlier pages.
 */
package RenvaNo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ListDataQuery extends ListItemBatchWriter implements ResultCallback, Describable {

    /**
     * -1 means no limit; otherwise it is the maximum record count plus the skipped offset.
     */
    private int rowLimit = -1;
    /**
     * Kept in the state store under rowspushed, so each execution in the same context adds to one
     * count.
     */
    RowCounter pushedRows;
    // column names that come back in the row set
    private Hashtable columnValues = new Hashtable();
    /**
     * Parallel to columnValues: the vector under each key holds data types in the same order as
     * the names.
     */
    private Hashtable columnTypes = new Hashtable();
    /**
     * Set for lists based on the Events template; emitRows then leaves the next-marker column
     * empty and checks for truncation at the page size.
     */
    boolean expandRecurrence = false;
    /**
     * Set on the online editions when the list holds 4950 items or more; it is passed to the query
     * builder.
     */
    boolean largeList = false;

    @Override
    public void execute(RequestContext context) throws ServiceException {
        // Runs before query, outputWriter and connection are read below.
        initialize(context);

        Principal tblsp = query.getFeature().getTable();
        String edition = StringUtils.defaultString(outputWriter.get("edition"), "");
        String tableName = tblsp.getName();
        StateStore stateStore = (StateStore) context.getStore("statestore");
        pushedRows = (RowCounter) stateStore.get("rowspushed");

        // Created once and stored, so later executions reuse it.
        if (pushedRows == null) {
            pushedRows = new RowCounterImpl();
            stateStore.put("rowspushed", pushedRows);
        }
        int count = ((RowCounterImpl) pushedRows).count();
        outputWriter.put("tablename", tableName);
        Boolean external = false;
        ConnectionInfo listInfo = connection.getListInfo(tblsp.getSite(), tblsp.getWeb(), tableName);
        // This handler stops here; only tablename has been set in outputWriter.
        if (listInfo.exists(tableName) && StringUtils.toBoolean(listInfo.getProperty(tableName, "other:isVersionView"), false)) { // a version view (List_Versions): the items' versions
            new ListItemHandler().execute(context);
            return;
        }
        if (listInfo.exists(tableName)) {
            // The internal table name replaces the display name for the request; when it is
            // missing or empty, the check below falls back to the display name.
            outputWriter.put("list", listInfo.getProperty(tableName, "other:internalTableName"));
            outputWriter.put("query:table", listInfo.getProperty(tableName, "other:internalTableName"));
            String baseTemplate = StringUtils.defaultString(listInfo.getProperty(tableName, "other:baseTemplate"), "");
            if (baseTemplate.equals("Events")) {
                outputWriter.put("expandrecurrence", "True");
                this.expandRecurrence = true;
            } else if (baseTemplate.equals("ExternalList")) {
                external = true;
            }
            if ((edition.equals("sharepointonline") || edition.equals("online"))) {
                int count2 = StringUtils.toInt(listInfo.getProperty(tableName, "other:itemCount"), 0);
                if (count2 >= 4950) {
                    largeList = true;
                }
            }
        }

        if (StringUtils.isNullOrEmpty(outputWriter.get("list"))) {
            outputWriter.put("list", tableName);
            outputWriter.put("query:table", tableName);
        }

        if (!StringUtils.isNullOrEmpty(context.getParam("id"))) {
            outputWriter.put("rec:id", context.getParam("id"));
        }
        if (query != null) {
            if (query.getFeature().getLimit() != null) rowLimit = query.getFeature().getMaxRecords() + query.getFeature().getSkip(); // the rows OFFSET skips are read too
        }
        // A next-page marker from an earlier page is forwarded; external lists without one ask for
        // paged results instead.
        if (!StringUtils.isNullOrEmpty(outputWriter.get("rows@next")))
            outputWriter.put("itemmarker", outputWriter.get("rows@next"));
        else if (external)
            outputWriter.put("itemmarker", "Paged=TRUE");

        // Stops before any request once the shared count reaches the limit; e.g. LIMIT 10 OFFSET 5
        // gives rowLimit 15, so nothing is fetched after 15 rows.
        if ((rowLimit > -1) && (count >= rowLimit)) return;

        for (ColumnDefinition column : ColumnUtils.getColumns((SharePointContext) connection, tblsp.getSite(), tblsp.getWeb(), tblsp.getName())) {
            String colName = tracker.columnInternalName(column);

            // preserve column types
            if (columnValues.containsKey(colName.toLowerCase())) {
                // Columns with the same lowercased internal name share one key; each adds its
                // display name and type at the same index of the two vectors, which emitRows
                // relies on.
                Vector mappedColumn = (Vector) columnValues.get(colName.toLowerCase());
                Vector mappedColumnTypes = (Vector) columnTypes.get(colName.toLowerCase());
                mappedColumn.add(column.getName());
                mappedColumnTypes.add(column.getValue("other:dataSourceDataType"));
            } else {
                Vector mappedColumn = new Vector();
                Vector mappedColumnTypes = new Vector();
                mappedColumn.add(column.getName());
                mappedColumnTypes.add(column.getValue("other:dataSourceDataType"));
                columnValues.put(colName.toLowerCase(), mappedColumn);
                columnTypes.put(colName.toLowerCase(), mappedColumnTypes);
            }
            outputWriter.put("internalname#", colName);
        }

        // Lookup ID columns are included unless the connection sets IncludeLookupColumns to false.
        boolean includeID = StringUtils.toBoolean(connection.get("IncludeLookupColumns"), true);

        SchemaContext schemaContext = new SchemaContext(ColumnUtils.getColumns(
                (SharePointContext) connection, tblsp.getSite(),
                tblsp.getWeb(), tblsp.getName()));

        // justDisplayName is true unless a view id is set, and it is passed to both query builds
        // below.
        boolean justDisplayName = true;
        if (!StringUtils.isNullOrEmpty(outputWriter.get("viewid")))
            justDisplayName = false;
        // An explicit CAMLQuery value wins over a built filter, as an SPSelectColumns request
        // parameter does for the field list.
        if (!StringUtils.isNullOrEmpty(outputWriter.get("CAMLQuery"))) {
            outputWriter.put("filter", outputWriter.get("CAMLQuery"));
        } else
            outputWriter.put("filter", tracker.buildQueryString("CAMLQuery", query.getFeature(), schemaContext, outputWriter.get("edition"), justDisplayName, largeList, includeID));

        if (!StringUtils.isNullOrEmpty(context.getParam("SPSelectColumns"))) {
            outputWriter.put("fields", context.getParam("SPSelectColumns"));
        } else
            outputWriter.put("fields", tracker.buildQueryString("SPSelectColumns", query.getFeature(), schemaContext, outputWriter.get("edition"), justDisplayName, largeList, includeID));

        if (!StringUtils.isNullOrEmpty(context.getParam("QueryOptions"))) {
            outputWriter.put("queryoptions", context.getParam("QueryOptions"));
        }
        if (!StringUtils.isNullOrEmpty(connection.get("pagesize"))) {
            int pagesize = StringUtils.toInt(connection.get("pagesize"), -1);
            // The page is trimmed to the rows left under the limit; e.g. rowLimit 15, count 10 and
            // page size 100 request 5.
            if ((rowLimit > -1) && (count + pagesize > rowLimit)) {
                pagesize = rowLimit - count;
            }
            outputWriter.put("maxresults", pagesize + "");
        }
        // Cleared so that extraFields holds only the records from this send, which is given this
        // object as its callback.
        extraFields.clear();
        ((ContextRequest) context).send(new ListItemsCommand(), outputWriter, this);

        emitRows();
    }

    public void emitRows() throws ServiceException {
        // The 1000 default matters only for the recurrence truncation check, unless the connection
        // sets pagesize.
        int pageSize = 1000;
        boolean done = false;
        // When true, the default, lookup, user and taxonomy ID columns are reduced to numeric IDs.
        boolean legacy = StringUtils.toBoolean(connection.get("createidcolumns"), true);
        if (!StringUtils.isNullOrEmpty(connection.get("pagesize"))) {
            pageSize = StringUtils.parseInt(connection.get("pagesize"));
        }
        Integer pos;
        String colName;

        HashMap positions = new HashMap();
        pos = 0;

        // Positions follow Hashtable key order, not schema order. Each display name of a key gets
        // the next index, and then rows@next and the five meta columns follow.
        Enumeration columnEnumeration = columnValues.keys();

        while (columnEnumeration.hasMoreElements()) {
            Vector mappedcolumn = (Vector) columnValues.get(columnEnumeration.nextElement());
            for (int j = 0; j < mappedcolumn.size(); j++) {
                colName = (String) mappedcolumn.get(j);
                positions.put(StringUtils.normalize(colName), pos);
                pos++;
            }
        }
        positions.put("rows@next", pos++);

        positions = addMetaColumns(positions);

        for (int i = 0; (i < extraFields.size()) && (!done); i++) {

            AbstractAttributeStore store3 = ((AbstractAttributeStore) extraFields.get(i));

            Vector<String> keyset = store3.getNames("*");
            Vector rowdata = new Vector();
            // Sized to all positions so any cell can be set by index; cells that get no value stay
            // null.
            rowdata.setSize(positions.size());
            context.getWriter().setPositions(positions);
            for (int j = 0; j < keyset.size(); j++) {
                String key = keyset.elementAt(j);
                // Record keys are matched against the lowercased keys of columnValues; keys
                // without a mapped column are ignored.
                if (columnValues.containsKey(key)) {
                    Vector mappedColumn = (Vector) columnValues.get(key);
                    Vector mappedColumnTypes = (Vector) columnTypes.get(key);
                    String origValue = store3.getValue(key);

                    if (origValue != null) {

                        String value = origValue;

                        // There may be two columns in the same view with the same name, so iterate through mapped columns
                        for (int t = 0; t < mappedColumnTypes.size(); t++) {
                            colName = (String) mappedColumn.get(t);
                            String datatype = StringUtils.defaultIfEmpty((String) mappedColumnTypes.get(t), "").toLowerCase(); // none for a schema file's column
                            value = origValue;
                            // Type prefixes are stripped, e.g. float;#3.5 becomes 3.5. An error;#
                            // value breaks the loop, which leaves this and any later mapped
                            // columns of the key empty.
                            if ((datatype.startsWith("calculated")) || (datatype.startsWith("computed"))) {
                                value = value.replace("datetime;#", "");
                                value = value.replace("boolean;#", "");
                                value = value.replace("float;#", "");
                                value = value.replace("string;#", "");
                                if (value.startsWith("error;#")) {
                                    break;
                                }
                            } else if (StringUtils.containsIgnoreCase(SUPPORTED_FIELD_TYPES, datatype, true)) {
                                // isViewOperation keeps the parts at odd indexes, e.g. 1;#A;#2;#B
                                // becomes A,B.
                                if (value.indexOf(";#") > 0)
                                    value = isViewOperation(value);
                            } else if (legacy && ((datatype.equals("user_id") || datatype.equals("lookup_id")) || (datatype.equals("taxonomyfieldtype_id")))) {
                                // Keeps the text before the first separator if it is numeric, e.g.
                                // 7;#A gives 7; no separator or a non-numeric id gives null.
                                if (value.indexOf(";#") > 0) {
                                    value = value.substring(0, value.indexOf(";#"));
                                    if (!StringUtils.isNumeric(value)) value = null;
                                } else value = null;
                            } else if (legacy && ((datatype.equals("lookupmulti_id") || datatype.equals("usermulti_id")) || (datatype.equals("taxonomyfieldtypemulti_id")))) {
                                // multiIds keeps the numeric parts at even indexes, e.g.
                                // 7;#A;#9;#B gives 7,9, or null when none are numeric.
                                if (value.indexOf(";#") > 0)
                                    value = multiIds(value);
                                else value = null;
                            } else if (StringUtils.equalsIgnoreCase("file", datatype)) {
                                // Keeps the text after the first separator, e.g. 12;#doc.txt gives
                                // doc.txt.
                                if (value.indexOf(";#") > 0) {
                                    value = value.substring(value.indexOf(";#") + 2);
                                }
                            }

                            rowdata.set((Integer) positions.get(StringUtils.normalize(colName)), value);
                            // adjustValue then copies certain columns into the meta columns added
                            // by addMetaColumns.
                            rowdata = adjustValue(positions, rowdata, colName, value);
                        }
                    }
                }
            }

            // Checked after the row is built but before it is counted, so rows past the limit are
            // never flushed.
            if ((rowLimit > -1) && (((RowCounterImpl) pushedRows).count() >= rowLimit)) break;

            if (!done) {
                if (!this.expandRecurrence) {
                    rowdata.set((Integer) positions.get("rows@next"), store3.getValue("itemmarker"));
                } else {

                    // Recurrence rows throw when the row number equals the page size and is still
                    // below any limit. E.g. page size 1000 with no limit fails on the 1000th row,
                    // while rowLimit 1000 does not.
                    if ((((rowLimit > 0) && (i + 1 < rowLimit)) || (rowLimit <= 0)) && (pageSize == i + 1))
                        throw OperationErrorFactory.create("There may be additional results to return that were missed by the query. Specify a higher page size to get all results.");
                }
            }

            ((RowCounterImpl) pushedRows).advance();

            // Values are set and flushed after the counter advances, one row per record.
            context.getWriter().setValues(rowdata);
            context.flushRow();
        }
    }

    @Override
    public String getName() {
        return "";

    }

    @Override
    public void onRow(PropertyBag bag) throws ServiceException {
        // Only the backing store is kept; emitRows reads it once the send in execute returns.
        AbstractAttributeStore store3 = ((StorePropertyBag) bag).getStore();
        extraFields.add(store3);
    }

    /**
     * Joins the parts at odd indexes with commas; fewer than two parts give an empty string.
     */
    private String isViewOperation(String value) {
        String[] parts = StringUtils.split(value, ";#");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < parts.length; i += 2) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Joins the numeric parts at even indexes with commas, returning null rather than an empty
     * string when none qualify.
     */
    private String multiIds(String value) {
        String[] parts = StringUtils.split(value, ";#");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i += 2) {
            String pval = parts[i];
            if (StringUtils.isNumeric(pval)) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(pval);
            }
        }
        return (sb.length() > 0) ? sb.toString() : null;
    }

    /**
     * Maps by lowercased column name. Editor and Author fill modifiedby and createdby through
     * stripVersionSuffix, and Author also sets the context's createdby field. The version and URL
     * columns copy as they are, and moderation codes 0, 1 and 2 become Approved, Rejected and
     * Pending; other codes leave the cell empty.
     */
    private Vector adjustValue(HashMap map, Vector rowdata, String colName, String val) throws ServiceException {
        String colNameLower = colName.toLowerCase();
        if (colNameLower.equals("editor")) {
            rowdata.set((Integer) map.get("modifiedby"), stripVersionSuffix(val));
        } else if (colNameLower.equals("author")) {
            rowdata.set((Integer) map.get("createdby"), stripVersionSuffix(val));
            context.setField("createdby", stripVersionSuffix(val));
        } else if (colNameLower.equals("_uiversionstring")) {
            rowdata.set((Integer) map.get("version"), val);
        } else if (colNameLower.equals("encodedabsurl")) {
            rowdata.set((Integer) map.get("absurl"), val);
        } else if (colNameLower.equals("_moderationstatus")) {
            if (val.equals("0"))
                rowdata.set((Integer) map.get("moderationstatus"), "Approved");
            else if (val.equals("1"))
                rowdata.set((Integer) map.get("moderationstatus"), "Rejected");
            else if (val.equals("2"))
                rowdata.set((Integer) map.get("moderationstatus"), "Pending");
        }
        return rowdata;
    }

    private HashMap addMetaColumns(HashMap map) {
        // New keys take indexes from the current size, e.g. with 6 entries they get 6 to 10. A key
        // already present keeps its index, so adjustValue may overwrite that column's cell.
        int i = map.size();
        if (!map.containsKey("modifiedby")) map.put("modifiedby", i++);
        if (!map.containsKey("createdby")) map.put("createdby", i++);
        if (!map.containsKey("version")) map.put("version", i++);
        if (!map.containsKey("absurl")) map.put("absurl", i++);
        if (!map.containsKey("moderationstatus")) map.put("moderationstatus", i++);
        return map;
    }
}
