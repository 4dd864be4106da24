/*
 * Builds catalog rows for the tables and views of a connection. execute writes the schema files
 * first, then runs a list-collection request whose results come back through onRow into the shared
 * stores vector. writeTables or writeVersionViews then turns that vector into rows on context.
 * fileTables carries the schema-file names from the table pass into the name check of writeTables.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.Vector;

public class SharePointTableCatalog extends ListItemBatchWriter implements ResultCallback, Describable {
    /**
     * Stores gathered by onRow during one request; cleared before each request so each pass sees
     * only its own results.
     */
    private final Vector stores = new Vector();
    /**
     * Lower-cased schema-file table names, filled in execute and checked in writeTables.
     */
    private final java.util.HashSet<String> fileTables = new java.util.HashSet<String>();

    @Override
    public void execute(RequestContext command) throws ServiceException {
        // Runs only when no schema name is given or it equals SOAP in any case; any other schema
        // name yields no rows.
        if (!StringUtils.isEmpty(command.getParameter("schemaname")) && !StringUtils.equalsIgnoreCase("SOAP", command.getParameter("schemaname")))
            return;
        initialize(command);
        if (ConnectionParser.includesTables(command)) {
            stores.clear();
            // the tables of schema files first (SchemaFileLoader: Location, schema definition, the built-in Views, Roles...); a list of such a name is left out
            java.util.ArrayList<SchemaFile> files = SchemaFileLoader.find("%.rsd", connection);
            for (SchemaFile file : files) {
                file.getProperties().put("IsStandardTable", "true");
                fileTables.add(file.getName().toLowerCase());
            }
            SchemaFileLoader.write(files, command);
            ((ContextRequest)command).execute(new ListCollectionRequest(), outputWriter, this);
            writeTables();
        } 
        // Version views need the connection flag ShowVersionViews, which defaults to false, and a
        // request that asks for views; the list request runs again because stores was cleared.
        if (connection.getBoolean("ShowVersionViews", false) && 
            ConnectionParser.includesViews(command)) {
            stores.clear();
            ((ContextRequest)command).execute(new ListCollectionRequest(), outputWriter, this);
            writeVersionViews();
        } 
    }
    
    @Override
    public void onRow(PropertyBag row) throws ServiceException {
        // Assumes the request delivers StorePropertyBag rows; any other bag type fails the cast.
        StorePropertyBag result = (StorePropertyBag)row;
        AbstractAttributeStore rowStore = result.getStore();
        stores.add(rowStore);
    }
    
    public void writeTables() throws ServiceException {
        Hashtable hashtable = new Hashtable<>();
        // UseSimpleNames picks toSimpleName over toIdentifierName for the title; the hashtable
        // lives for this one pass and goes to uniqueName with each name.
        boolean bool = StringUtils.toBoolean(connection.getProperty("UseSimpleNames"), false);
        for (int i = 0; i < stores.size(); i++) {
            AbstractAttributeStore store = (AbstractAttributeStore) stores.get(i);
            String str1 = bool ? StringUtils.toSimpleName(store.getAttribute("title")) : StringUtils.toIdentifierName(store.getAttribute("title"));
            String str2 = uniqueName(str1, hashtable);
            // The check is in lower case, so a file table named Tasks also hides a list whose
            // unique name is tasks.
            if (fileTables.contains(str2.toLowerCase()))
                continue;
            context.setValue("BaseCatalogName", connection.getCatalog());
            context.setValue("BaseSchemaName", connection.getSchema());
            context.setValue("TableName", str2);
            context.setValue("TableType", "TABLE");
            context.setValue("other:internalTableName", store.getAttribute("title"));
            String str3 = StringUtils.valueOrDefault(store.getAttribute("basetype"), "");
            context.setValue("other:baseType", str3);
            context.setValue("other:itemCount", StringUtils.valueOrDefault(store.getAttribute("itemCount"), ""));
            context.setValue("other:originalTableName", "");
            context.setValue("other:isVersionView", "false");
            context.setValue("other:listID", store.getAttribute("id"));
            String str4 = StringUtils.valueOrDefault(store.getAttribute("baseTemplate"), "");
            String str5 = StringUtils.valueOrDefault(store.getAttribute("defaultViewUrl"), "");
            context.setValue("other:baseTemplate", str4);
            context.setValue("other:defaultViewUrl", str5);
            // The library path is added only for DocumentLibrary lists that have a non-empty
            // default view URL.
            if (StringUtils.equalsIgnoreCase("DocumentLibrary", str4) && !StringUtils.isEmpty(str5))
                context.setValue("other:libraryPathValue", folderFromViewUrl(store)); 
            // Lists whose baseType is 1 are marked not insertable; an empty or any other baseType
            // stays insertable.
            boolean bool1 = !StringUtils.equalsIgnoreCase(str3, "1");
            context.setValue("IsInsertable", StringUtils.booleanToString(bool1));
            context.setValue("IsUpdateable", "true");
            context.setValue("IsDeletable", "true");
            context.setValue("IsStandardTable", "false");
            context.addRow();
        } 
    }
    
    public void writeVersionViews() throws ServiceException {
        Hashtable hashtable = new Hashtable<>();
        boolean bool = StringUtils.toBoolean(connection.getProperty("UseSimpleNames"), false);
        for (int i = 0; i < stores.size(); i++) {
            AbstractAttributeStore store = (AbstractAttributeStore) stores.get(i);
            String str1 = bool ? StringUtils.toSimpleName(store.getAttribute("title")) : StringUtils.toIdentifierName(store.getAttribute("title"));
            String str2 = uniqueName(str1, hashtable);
            context.setValue("BaseCatalogName", connection.getCatalog());
            context.setValue("BaseSchemaName", connection.getSchema());
            // Each list yields a view named after its unique table name plus _Versions, so Tasks
            // becomes Tasks_Versions, while originalTableName keeps the raw title; unlike
            // writeTables, no file-table check is made.
            context.setValue("TableName", str2 + "_Versions");
            context.setValue("TableType", "VIEW");
            context.setValue("other:internalTableName", store.getAttribute("title") + "_Versions");
            context.setValue("other:defaultViewUrl", StringUtils.valueOrDefault(store.getAttribute("defaultViewUrl"), ""));
            context.setValue("other:baseTemplate", StringUtils.valueOrDefault(store.getAttribute("baseTemplate"), ""));
            context.setValue("other:itemCount", StringUtils.valueOrDefault(store.getAttribute("itemCount"), ""));
            context.setValue("other:originalTableName", store.getAttribute("title"));
            context.setValue("other:isVersionView", "true");
            context.setValue("other:listID", store.getAttribute("id"));
            // Version views are read-only, with insert, update and delete all false.
            context.setValue("IsInsertable", "false");
            context.setValue("IsUpdateable", "false");
            context.setValue("IsDeletable", "false");
            context.setValue("IsStandardTable", "false");
            context.addRow();
        } 
    }
    
    @Override
    public String getName() {
        return "";
    }
}
