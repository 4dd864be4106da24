/*
 * Builds column metadata for a SharePoint list. execute reads the List parameter and looks up the
 * list's info. A standard table is loaded from its schema file and saved directly. For any other
 * list, execute records table names in outputWriter and runs a field request with this object as
 * the callback. That request feeds each field row to onRow, which collects the rows in extraFields
 * with key rows placed first. buildColumnMetadata then turns each field into a column row, adding
 * an _ID companion for some types and four pseudo columns. It renames colliding names and commits
 * the rows to the context. isViewList and isVersionView are set in execute and read during the
 * build.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Discovers SharePoint list columns and returns column metadata
 */
public class ListSchemaHandler extends ListItemBatchWriter implements ResultCallback, Describable {
    @Override
    public void execute(RequestContext context) throws ServiceException {
        // An empty or absent schemaname, or "SOAP" in any case, goes on. Any other value returns
        // without output.
        if (!StringUtils.isEmpty(context.getParameter("schemaname"))
                && !StringUtils.equalsIgnoreCase("SOAP", context.getParameter("schemaname"))) {
            return;
        }

        this.initialize(context);

        String originalTableName = "";

        String tName = context.getParameter("List");
        this.outputWriter.set("List", context.getParameter("List"));
        ListInfo listInfo = ColumnUtils.getListInfo(context, tName, true);
        // This branch returns early, so the view flags are not updated and buildColumnMetadata is
        // not run.
        if (StringUtils.toBoolean(listInfo.getProperty("IsStandardTable"), false)) {
            // a table of a schema file (the built-in Views, Roles..., Location): the columns its attr elements declare
            ArrayList rows = new ArrayList();
            for (RsdEntry entry : RsdLoader.load(tName, tName + ".rsd", this.connection))
                rows.add(entry.build(true).toRecord());
            RsdLoader.save(rows, context);
            return;
        }
        // When true, every column built later is read-only, whatever the field says.
        this.isViewList = StringUtils.equalsIgnoreCase("view", listInfo.getType());

        String baseTemplate = StringUtils.defaultIfNull(listInfo.getProperty("other:baseTemplate"), "");
        this.outputWriter.set("other:baseTemplate", baseTemplate);
        this.outputWriter.set("list", listInfo.getProperty("other:internalTableName"));
        this.outputWriter.set("query:table", listInfo.getProperty("other:internalTableName"));

        this.isVersionView = StringUtils.toBoolean(listInfo.getProperty("other:isVersionView"), false);
        if (isVersionView) {
            originalTableName = listInfo.getProperty("other:originalTableName");
        }

        // When the list info gives no internal table name, the List parameter is used for both
        // "list" and "query:table".
        if (StringUtils.isEmpty(this.outputWriter.get("list"))) {
            this.outputWriter.set("list", tName);
            this.outputWriter.set("query:table", tName);
        }

        // onRow appends to extraFields during the request below. Without this clear, fields from
        // an earlier execute would be built again.
        this.extraFields.clear();

        if (this.isVersionView && !StringUtils.isEmpty(originalTableName)) {
            // For a version view, only "list" is pointed at the original table, so fields are read
            // from that table while "query:table" keeps the internal name.
            this.outputWriter.set("list", originalTableName);
            ((ContextRequest) context).runRequest(new ListFieldsHandler(), this.outputWriter, this);
        } else {
            ((ContextRequest) context).runRequest(new SharePointFieldReader(), this.outputWriter, this);
        }

        // Runs after the request, so extraFields already holds every row delivered through onRow.
        this.buildColumnMetadata(tName, baseTemplate);
    }

    public void buildColumnMetadata(String tName, String baseTemplate) throws ServiceException {
        ArrayList newfields = new ArrayList();
        Hashtable dups = new Hashtable();

        // Each flag comes from a connection property and falls back to the default shown when the
        // property is missing or unparsable. For example, predefined columns are shown unless
        // showpredefinedcolumns is set false.
        boolean showhidden = StringUtils.toBoolean(this.connection.getProperty("showhiddencolumns"), false);
        boolean showpredefined = StringUtils.toBoolean(this.connection.getProperty("showpredefinedcolumns"), true);
        boolean usesimplenames = StringUtils.toBoolean(this.connection.getProperty("usesimplenames"), false);
        boolean includelookuptypes = StringUtils.toBoolean(this.connection.getProperty("IncludeLookupColumns"), true);
        boolean usedisplaynames = StringUtils.toBoolean(this.connection.getProperty("usedisplaynames"), false);
        boolean createIdColumns = StringUtils.toBoolean(this.connection.getProperty("createidcolumns"), true);
        boolean appendinternalname = StringUtils.toBoolean(this.connection.getProperty("appendInternalName"), false);
        boolean resolveCalculatedTypes = StringUtils.toBoolean(this.connection.getProperty("resolveCalculatedTypes"), false);

        for (int x = 0; x < this.extraFields.size(); x++) {
            PropertyBag dRow = (PropertyBag) this.extraFields.get(x);

            boolean isStandardColumn = StringUtils.toBoolean(dRow.get("IsStandardColumn"), false);

            boolean iskey = StringUtils.toBoolean(dRow.get("iskey"), false);
            boolean hidden = StringUtils.toBoolean(dRow.get("hidden"), false);
            boolean frombasetype = StringUtils.toBoolean(dRow.get("frombasetype"), false);
            int columnsize = StringUtils.toInt(dRow.get("columnsize"), 0);

            boolean readonly = this.isViewList ? true : StringUtils.toBoolean(dRow.get("readonly"), false);

            String dName = dRow.get("displayname");
            String intName = dRow.get("name");

            // The display name is used only when usedisplaynames is on and the field has a
            // non-empty display name. Otherwise the internal name is used.
            if (StringUtils.isEmpty(dName) || !usedisplaynames) {
                dName = intName;
            }

            // With display names on, a field shown as "Title" is skipped unless its internal name
            // is also "title". For example, display "Title" with internal "LinkTitle" is dropped,
            // while "Title"/"Title" is kept.
            if (usedisplaynames && this.isExcludedKey(dName) && !this.isExcludedPair(dName, intName)) {
                continue;
            }

            // Key fields, and a fileref field in a DocumentLibrary, are exempt from the hidden and
            // predefined filters. Here the baseTemplate comparison is case-sensitive and the name
            // is lowercased.
            if (!iskey && !(baseTemplate.equals("DocumentLibrary") && dName.toLowerCase().equals("fileref"))) {
                if (hidden && !showhidden) {
                    continue;
                }

                if (frombasetype && !showpredefined) {
                    continue;
                }
            }

            String columnName;

            if (usesimplenames) {
                columnName = StringUtils.toSimpleName(dName);
            } else {
                columnName = StringUtils.toSafeName(dName);
            }

            // The lowercased type drives every comparison below. The original spelling goes into
            // other:dataSourceDataType and Description.
            String type = dRow.get("type").toLowerCase();
            PropertyBag row = this.context.createRow();
            
            // With IncludeLookupColumns off, user and lookup fields are dropped entirely, so no
            // _ID companion is made for them either.
            if ((type.equals("user") || type.equals("lookup")) && !includelookuptypes) {
            	continue;
            }

            row.set("BaseCatalogName", this.connection.getCatalog());
            row.set("BaseSchemaName", this.connection.getSchema());
            row.set("hidden", StringUtils.boolToString(hidden));
            row.set("other:dataSourceDataType", dRow.get("type"));
            row.set("other:frombasetype", StringUtils.boolToString(frombasetype));
            row.set("other:displayname", columnName);

            // This repeats the fileref case of the filter above, but the comparison ignores case,
            // and the matching column is marked as a key.
            if (StringUtils.equalsIgnoreCase(baseTemplate, "DocumentLibrary") && StringUtils.equalsIgnoreCase(columnName, "fileref")) {
                row.set("IsKey", "true");
            } else {
                row.set("IsKey", StringUtils.boolToString(iskey));
            }

            // Views, types found in urlColumnNames and FileLeafRef are forced read-only. BaseName
            // is forced writable even when the field says readonly.
            if (this.isViewList || StringUtils.containsIgnoreCase(urlColumnNames, type) || StringUtils.equalsIgnoreCase(intName, "FileLeafRef")) {
                readonly = true;
            } else if (StringUtils.equalsIgnoreCase("basename", intName)) {
                readonly = false;
            }

            row.set("other:internalColumnName", intName);

            row.set("ColumnName", columnName);
            row.set("Description", columnName + " of type " + dRow.get("type"));

            // This runs after Description has taken the full type. A "calculated_number" field is
            // described with that name but typed as double.
            if (resolveCalculatedTypes && type.startsWith("calculated_")) {
                type = type.substring("calculated_".length());
            }

            // The lowercased type maps to a data type: note to string with size Integer.MAX_VALUE,
            // text to string with size 255, and integer or counter to int. In a list named
            // calendar, integer and counter fall to the last branch. That branch gives a string,
            // with a size only when columnsize is positive.
            if (type.equals("number")) {
                row.set("DataTypeName", "double");
            } else if (type.equals("currency")) {
                row.set("DataTypeName", "decimal");
            } else if ((type.equals("integer") || type.equals("counter"))
                    && !StringUtils.equalsIgnoreCase(tName, "calendar")) {
                row.set("DataTypeName", "int");
            } else if (type.equals("boolean")) {
                row.set("DataTypeName", "boolean");
            } else if (type.equals("datetime")) {
                row.set("DataTypeName", "datetime");
            } else if (type.equals("note")) {
                row.set("DataTypeName", "string");
                row.set("ColumnSize", StringUtils.intToString(Integer.MAX_VALUE));
            } else if (type.equals("text")) {
                row.set("DataTypeName", "string");
                row.set("ColumnSize", "255");
            } else {
                row.set("DataTypeName", "string");

                if (columnsize > 0) {
                    row.set("ColumnSize", StringUtils.intToString(columnsize));
                }
            }

            // In a list named pages, the two page-content columns get size 10000, which overrides
            // any size set above.
            if (tName.toLowerCase().equals("pages")) {
                if (StringUtils.toSimpleName(columnName).toLowerCase().equals("page_content")
                        || StringUtils.toSimpleName(columnName).toLowerCase().equals("publishingpagecontent")) {
                    row.set("ColumnSize", "10000");
                }
            }

            row.set("IsNullable", StringUtils.boolToString(!iskey));

            // Only a datetime column whose internal name is Modified is marked as the time-check
            // column. It is skipped only when filterable is given as false, since a missing value
            // counts as true.
            if (StringUtils.equalsIgnoreCase(row.get("DataTypeName"), "datetime") && StringUtils.equalsIgnoreCase(intName, "modified")
                    && StringUtils.parseBoolean(dRow.get("filterable"), true)) {
                row.set("other:isTimeCheckColumn", "true");
                row.set("other:canOrderTimeCheckColumn", "true");
            }

            row.set("IsReadOnly", StringUtils.boolToString(readonly));
            if (!StringUtils.isNullOrEmpty(dRow.get("allowedvalues")))
                row.set("other:allowedValues", dRow.get("allowedvalues")); // AllowedValuesValidator checks the values written
            row.set("IsStandardColumn", StringUtils.boolToString(isStandardColumn));
            // IsRequired is always false. Insertable and updatable both follow !readonly.
            row.set("IsRequired", "false");
            row.set("IsInsertable", StringUtils.boolToString(!readonly));
            row.set("IsUpdateable", StringUtils.boolToString(!readonly));

            newfields.add(row);

            // Rows are grouped by normalized name, so names that collide after normalization can
            // be renamed once every field has been built.
            String testcn = StringUtils.normalizeKey(columnName);

            if (dups.get(testcn) != null) {
                ((ArrayList) dups.get(testcn)).add(row);
            } else {
                ArrayList d = new ArrayList();
                d.add(row);
                dups.put(testcn, d);
            }

            // A field type listed in idColumnTypes gets a second column when createidcolumns is
            // on, which is its default. For example, a lookup column Author adds Author_ID.
            if (StringUtils.contains(ListSchemaHandler.idColumnTypes, type, true) && createIdColumns) {
                PropertyBag cRow = this.context.createRow();

                // The main row already holds the plain name, so changing columnName here affects
                // only the companion row.
                columnName += "_ID";

                cRow.set("BaseCatalogName", this.connection.getCatalog());
                cRow.set("BaseSchemaName", this.connection.getSchema());
                cRow.set("hidden", StringUtils.boolToString(hidden));
                cRow.set("other:frombasetype", StringUtils.boolToString(frombasetype));

                cRow.set("other:dataSourceDataType", dRow.get("type") + "_id");
                cRow.set("other:displayname", columnName);
                cRow.set("other:filterable", dRow.get("filterable"));

                cRow.set("IsKey", StringUtils.boolToString(iskey));

                cRow.set("IsReadOnly", StringUtils.boolToString(readonly));
                cRow.set("ColumnName", columnName);
                cRow.set("Description", "The id value of " + intName + ".");
                // Multi-valued lookup, user and taxonomy types get a string id column. Every other
                // type gets an int.
                cRow.set("DataTypeName",
                        type.equals("lookupmulti") || type.equals("usermulti")
                                || type.equals("taxonomyfieldtypemulti") ? "string" : "int");
                cRow.set("IsNullable", StringUtils.boolToString(!iskey));
                cRow.set("other:internalColumnName", intName);
                cRow.set("IsStandardColumn", StringUtils.boolToString(isStandardColumn));
                cRow.set("IsRequired", "false");
                cRow.set("IsInsertable", StringUtils.boolToString(!readonly));
                cRow.set("IsUpdateable", StringUtils.boolToString(!readonly));

                newfields.add(cRow);

                // The companion row goes through the same duplicate grouping, so "X_ID" can clash
                // with a real field named X_ID.
                testcn = StringUtils.normalizeKey(columnName);

                if (dups.get(testcn) != null) {
                    ((ArrayList) dups.get(testcn)).add(cRow);
                } else {
                    ArrayList d = new ArrayList();
                    d.add(cRow);
                    dups.put(testcn, d);
                }
            }
        }

        // Pseudo columns are added after the grouping step, so they are never renamed.
        this.addPseudoColumns(newfields);

        Enumeration keys = dups.keys();

        while (keys.hasMoreElements()) {
            String testcn = (String) keys.nextElement();

            // In a group of two or more rows, rows after the first get their position as a suffix.
            // For example, three names that normalize to "status" become Status, Status2 and
            // Status3. When appendinternalname and usedisplaynames are both on, a predefined row,
            // even the first one, gets "_" plus its internal name instead.
            if (((ArrayList) dups.get(testcn)).size() > 1) {
                ArrayList d = (ArrayList) dups.get(testcn);

                for (int x = 0; x < d.size(); x++) {
                    PropertyBag r = (PropertyBag) d.get(x);
                    String cn = r.get("other:displayname");

                    if (appendinternalname && usedisplaynames
                            && StringUtils.toBoolean(r.get("other:frombasetype"), false)) {
                        cn = cn + "_" + r.get("other:internalColumnName");
                    } else if (x > 0) {
                        cn = cn + (x + 1);
                    }

                    r.set("other:displayname", cn);
                    r.set("ColumnName", cn);
                }
            }
        }

        // Rows reach the context in build order: key fields first, then the other fields with
        // their _ID companions, then the pseudo columns.
        for (PropertyBag row : (ArrayList<PropertyBag>) newfields) {
            PropertyBag builder = this.context.addRow();
            builder.setSelector("*");
            builder.setModified(false);
            builder.copyFrom(row);
            this.context.commitRow();
        }
    }

    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Compares the name against excludedKeys, ignoring case.
     */
    private boolean isExcludedKey(String testValue) {
        boolean in = false;

        for (int cnt = 0; cnt < excludedKeys.length; cnt++) {
            in |= testValue.equalsIgnoreCase(excludedKeys[cnt]);
        }

        return in;
    }

    /**
     * True when the first argument matches a key and the second matches the value at the same
     * index, both ignoring case. excludedValues must be at least as long as excludedKeys.
     */
    private boolean isExcludedPair(String colName, String displayName) {
        boolean in = false;

        for (int cnt = 0; cnt < excludedKeys.length; cnt++) {
            in |= colName.equalsIgnoreCase(excludedKeys[cnt]) && displayName.equalsIgnoreCase(excludedValues[cnt]);
        }

        return in;
    }

    private static String[] excludedKeys = { "title" };
    private static String[] excludedValues = { "title" };

    /**
     * colnames and coldescs are parallel arrays. Each pseudo column is flagged
     * other:IsPseudoColumn, cannot be inserted or updated, and gets no DataTypeName.
     */
    private void addPseudoColumns(ArrayList newfields) throws ServiceException {

        String[] colnames = { "Subfolder", "CAMLQuery", "QueryOptions", "ViewId" };
        String[] coldescs = { "A subfolder to specify if you would like to list documents"
                + " in subfolders as well. Use * to denote all subfolders. This can also be specified"
                + " to a subfolder name in an Insert statement to insert the item to the subfolder.",
                "The CAML query to be used while listing the list items.",
                "The full QueryOptions element to submit in the SOAP request to SharePoint.",
                "A ViewId which may be used to specify a specific view to use for a list when"
                        + " retrieving data from SharePoint." };

        for (int i = 0; i < colnames.length; i++) {
            PropertyBag row = this.context.createRow();

            row.set("ColumnName", colnames[i]);
            row.set("other:IsPseudoColumn", "true");
            row.set("IsKey", "false");
            row.set("Description", coldescs[i]);
            row.set("IsStandardColumn", "true");
            row.set("IsRequired", "false");
            row.set("IsInsertable", "false");
            row.set("IsUpdateable", "false");

            newfields.add(row);
        }
    }

    @Override
    public void onRow(PropertyBag row) throws ServiceException {
        // Key rows are put at the front, so key columns come first. Several keys end up in reverse
        // order of arrival: keys A and then B are stored as B, A.
        if (StringUtils.toBoolean(row.get("IsKey"), false)) {
            this.extraFields.insertElementAt(row, 0);
        } else {
            this.extraFields.add(row);
        }
    }

    /**
     * Read in the readonly decision above, where a type found in this list makes its column
     * read-only.
     */
    private static final String[] urlColumnNames = { "Location", "Thumbnail" };
    // field types that also get an <name>_ID column (the item ids of a lookup / user / taxonomy value)
    private static final String[] idColumnTypes = SUPPORTED_FIELD_TYPES;

    /**
     * Set by execute and read in buildColumnMetadata for every column.
     */
    private boolean isVersionView = false;
    private boolean isViewList = false;
}
