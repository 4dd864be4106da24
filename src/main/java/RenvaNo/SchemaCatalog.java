/*
 * Holds built-in table and view definitions for each schema type and hands out catalog objects
 * that expose them along with a property table. A static initializer fills the definition lists
 * through initCatalogs, then registers an empty property table for every type that got a list, so
 * both maps share the same uppercase keys. getCatalog builds a fresh instance that points at the
 * shared static table and list of a registered type, so every instance for one type sees the same
 * data. Each definition is a String array whose first element is a kind and whose rest are
 * attribute name/value pairs. getScriptNames and getScript turn those rows into named XML scripts.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// Property lookup, name listing, and the built-in SharePoint, REST and SOAP definition tables.
public class SchemaCatalog {
    
      /**
       * Maps an uppercase schema type to its property table. The static block fills it with one
       * empty table per defined type, and hasCatalog and getCatalog read it, so its key set
       * decides which types count as registered.
       */
      private static Hashtable<String, Hashtable<String, String>> catalogsByType = new Hashtable<String, Hashtable<String, String>>();
    /**
     * Maps an uppercase schema type to its definition rows. It is declared before the static
     * block, and field initializers run in textual order, so it already exists when initCatalogs
     * runs.
     */
    private static Hashtable<String, List<String[]>> definitionsByType = new Hashtable<String, List<String[]>>();
    
    /**
     * An instance for an unregistered type keeps these empty collections, while a registered one
     * replaces them with the shared static ones.
     */
    private Hashtable<String, String> properties = new Hashtable<String, String>();
    /**
     * In each row, index 0 is the kind (VIEW or TABLE in the built-in tables), followed by
     * name/value pairs from index 1, so index 2 holds the title value.
     */
    private List<String[]> definitions = new ArrayList<String[]>();
    /**
     * Private, so instances come only from getCatalog and its wrappers.
     */
    private SchemaCatalog() {
    }

    static {
        // Must run before the loop below, because the loop derives the registered types from the
        // keys initCatalogs puts into definitionsByType.
        initCatalogs();
        // Each type with definitions gets its own empty property table, so hasCatalog is true for
        // exactly the types initCatalogs created.
        for (String type : definitionsByType.keySet())
            catalogsByType.put(type, new Hashtable<String, String>());
    }

    /**
     * Gives the same answer as hasCatalog; a null schema throws NullPointerException from
     * toUpperCase.
     */
    public static boolean isRegistered(String schema) {
        return hasCatalog(schema);
    }

    /**
     * Alias for getCatalog, with the same case-insensitive lookup and the same fallback for
     * unknown types.
     */
    public static SchemaCatalog forSchema(String schema) throws ProtocolException {
        return getCatalog(schema);
    }

    // a script (NAME.rsd) for each definition
    public String[] getScriptNames() {
        // Produces one name per row in list order, e.g. a row titled AllEvents yields
        // AllEvents.rsd; an empty list yields an empty array.
        String[] names = new String[definitions.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = definitions.get(i)[2] + ".rsd";
        return names;
    }

    // the script of a definition: an info element with the definition's kind (other:tabletype) and properties; null if none
    public String getScript(String fileName) {
        for (String[] d : definitions) {
            // The match is case-insensitive on the full name, so allevents.RSD finds AllEvents,
            // and the first matching row wins.
            if (!(d[2] + ".rsd").equalsIgnoreCase(fileName))
                continue;
            XmlElement info = new XmlElement("api:info");
            boolean typed = false;
            // Walks the pairs from index 1; the test i + 1 < d.length stops before a trailing
            // unpaired element, which is then skipped.
            for (int i = 1; i + 1 < d.length; i += 2) {
                // Names and values are copied exactly as written, so spellings such as tableHref
                // and tablehref stay distinct attributes.
                info.addAttribute(d[i], d[i + 1]);
                // Records whether the row names its own kind; the REST Comments row does, with
                // other:TableType set to View.
                typed |= d[i].equalsIgnoreCase("other:tabletype");
            }
            // Without an explicit kind, index 0 fills it in, e.g. the SOAP Groups row gets
            // other:tabletype TABLE.
            if (!typed)
                info.addAttribute("other:tabletype", d[0]);
            // The info element is built first and then attached as the only child of the script
            // root, after the two namespace declarations.
            XmlElement script = new XmlElement("api:script");
            script.addAttribute("xmlns:api", "http://apiscript.com/ns?v1");
            script.addAttribute("xmlns:other", "http://apiscript.com/ns?v1");
            script.addChild(info);
            StringBuilder sb = new StringBuilder();
            // Serialization starts with an empty prefix string and writes into sb, whose text is
            // returned.
            script.writeXml("", sb);
            return sb.toString();
        }
        // Reached when no row's name matches, including an empty list or a null fileName, since
        // equalsIgnoreCase returns false for null.
        return null;
    }
    public  String getValue(String key) {
    
        String value = null;
        // Null or empty keys skip the lookup and return null without touching the table.
        if (key != null && key.length() > 0) {

            // Upper-casing makes the lookup case-insensitive only for keys stored in upper case; a
            // key stored in mixed case is never found here.
            String upperKey = key.toUpperCase();
            // A Hashtable cannot hold null values, so a null result always means the key is
            // absent.
            if (properties.containsKey(upperKey))
                value = properties.get(upperKey);
        }
        return value;
    }
    public List<String[]> getDefinitions()
    {
        // Returns the live list; for a registered type it is the shared static list, so changes
        // reach every catalog of that type.
        return definitions;
    }
    public boolean containsProperty(String key) {
        // Because a Hashtable cannot store null, this is true exactly when a non-empty key exists
        // under its uppercase form.
        return getValue(key) != null;
    }

    public String[] getPropertyNames() {
        Enumeration<String> keys = properties.keys();
        // The array is sized from the table before enumeration; names come in Hashtable
        // enumeration order, not sorted.
        String[] result = new String[properties.size()];
        int i = 0;
        while (keys.hasMoreElements()) {
            result[i++] = keys.nextElement();
        }
        return result;
    }
    public static SchemaCatalog getSharePointCatalog() throws ProtocolException {
        // Resolves through the uppercase key SHAREPOINT that initCatalogs registers.
        return getCatalog("SharePoint");
    }
    public static boolean hasCatalog(String type) {

        // Upper-casing matches the keys stored by initCatalogs, so rest, Rest and REST all hit; a
        // null type throws NullPointerException.
        String upperType = type.toUpperCase();
        boolean result = catalogsByType.containsKey(upperType);
        return result;
    }

    // Unknown types yield an empty catalog rather than an error.
    public static SchemaCatalog getCatalog(String type) throws ProtocolException {

        String upperType = type.toUpperCase();
        // Creates a new instance on each call; only the references assigned below are shared.
        SchemaCatalog catalog = new SchemaCatalog();
        if (catalogsByType.containsKey(upperType)) {
            // Points at the static collections rather than copies, so a caller that mutates them
            // alters the catalog for later callers of the same type.
            catalog.properties = catalogsByType.get(upperType);
            // After static init both maps have the same keys, so a definitions list exists
            // whenever the property table does.
            catalog.definitions = definitionsByType.get(upperType);
        }
        return catalog;
    }

    /**
     * Builds the three definition lists keyed SHAREPOINT, REST and SOAP. It fills only
     * definitionsByType and leaves catalogsByType to the static block.
     */
    private static void initCatalogs() { 
        List<String[]> definitions = null;
        	definitions = new ArrayList<String[]>();
            // The list is registered before it is filled; the map holds the same reference, so
            // rows added afterwards are still visible.
            definitionsByType.put("SharePoint".toUpperCase(), definitions);
            addSharePointDefinitions(definitions);
            
            definitions = new ArrayList<String[]>();
            // REST and SOAP are filled first and registered afterwards; their names are already
            // uppercase, so no conversion is needed.
            addRestDefinitions(definitions);
            definitionsByType.put("REST", definitions);

            definitions = new ArrayList<String[]>();
            addSoapDefinitions(definitions);
            definitionsByType.put("SOAP", definitions);
                
        }
    private static void addSharePointDefinitions( List<String[]> definitions ) {
    }
	private static void addRestDefinitions( List<String[]> definitions ) {
    // Uses the row layout described at the definitions field; placeholders in braces such as
    // {SiteURL} and {EventListId} stay as plain text inside other:tableHref.
    definitions.add(new String[] {"VIEW", "title","AllEvents","description" , "This view presents a comprehensive collection of SharePoint event records, detailing timing, location, attendees, and associated metadata for effective event management.","other:isinternal" , "true","other:tableHref","{SiteURL}/_api/web/Lists(guid{EventListId})/Items","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","AllFiles","other:catalog" , "CData","other:schema","REST","description","Retrieves all files and folders across all document libraries on a SharePoint site, including metadata details. Useful for auditing, bulk processing, and data migration.","other:isinternal" , "true","other:tableHref","{SiteURL}/_api/web/Lists(guid{LibraryId})/Items","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","AllLists","other:isinternal" , "true","other:tablehref","{SiteURL}/_api/web/Lists","description","Lists all available SharePoint lists within the domain, including system fields and metadata. Essential for identifying and managing lists across the SharePoint environment.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","AllPages","description" , "This view presents a comprehensive collection of SharePoint site pages, providing details about content, layout, creation information, permissions, and associated metadata for effective page management.","other:isinternal" , "true","other:tableHref","{SiteURL}/_api/web/Lists(guid{PageListId})/Items","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Attachments","description","Reads attachments to the specified item to the specified list.","other:isinternal","true","other:TableHref","_api/web/lists/getbytitle('{List}')/items({ItemID})/AttachmentFiles","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // Several URL templates can share one other:TableHref value, separated by semicolons; this row
    // also carries other:expand and its own other:TableType.
    definitions.add(new String[] {"VIEW", "title","Comments","other:catalog" , "CData","other:TableType","View","other:schema","REST","description","This view represents comments within SharePoint, detailing their authors, content, replies, and associated metadata.","other:isinternal","true","other:TableHref","_api/Web/Lists/GetByTitle('{List}')/GetItemById('{ItemID}')/Comments;_api/Web/Lists/GetByTitle('{List}')/GetItemById('{ItemID}')/Comments('{Id}')","other:expand","replies","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Files","other:isinternal","true","description","Reads attachments to the specified item to the specified list.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Groups","other:catalog" , "CData","other:schema","REST","other:isinternal" , "true","description" , "Retrieve group information from the specified SharePoint Site, including membership settings, permissions, and ownership details.","other:tablehref","_api/web/SiteGroups","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","ListItems","other:catalog" , "CData","other:schema","REST","description","This view represents general SharePoint items containing standard columns across various SharePoint lists.","other:isinternal" , "true","other:TableHref","_api/Web/Lists/GetByTitle('{List}')/Items","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Lists","other:catalog" , "CData","other:schema","REST","description","Returns SharePoint lists.","other:tablehref","_api/web/Lists","other:tablekind","EntitySet","other:isinternal" , "true","other:tablerealname","Lists","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // Holds three templates, one each for the web, a list and a list item, all keyed by
    // {PrincipalId}.
    definitions.add(new String[] {"VIEW", "title","RoleAssignmentMember","description","Get Web RoleAssignments member.","other:isinternal","true","other:TableHref","_api/Web/RoleAssignments/GetByPrincipalId('{PrincipalId}')/Member;_api/Web/lists/getbytitle('{List}')/RoleAssignments/GetByPrincipalId('{PrincipalId}')/Member;_api/Web/lists/getbytitle('{List}')/items('{ItemId}')/RoleAssignments/GetByPrincipalId('{PrincipalId}')/Member","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","RoleAssignments","description","Acquires Web RoleAssignments.","other:isinternal","true","other:TableHref","_api/web/RoleAssignments;_api/web/lists/getbytitle('{List}')/RoleAssignments;_api/web/lists/getbytitle('{List}')/items('{ItemId}')/RoleAssignments","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","RoleDefinitionBindings","description","Get Web Role definition binding.","other:isinternal","true","other:TableHref","_api/Web/RoleAssignments/GetByPrincipalId('{PrincipalId}')/RoleDefinitionBindings;_api/Web/Lists/getbytitle('{List}')/RoleAssignments/GetByPrincipalId('{PrincipalId}')/RoleDefinitionBindings;_api/Web/Lists/getbytitle('{List}')/items('{ItemId}')/RoleAssignments/GetByPrincipalId('{PrincipalId}')/RoleDefinitionBindings","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Roles","other:catalog" , "CData","other:schema","REST","description","Contains details about role definitions available in the SharePoint site collection.","other:isinternal" , "true","other:tablehref","_api/web/RoleDefinitions","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Sites","other:isinternal" , "true","description","Retrieves a list of all available sites within the SharePoint server, including metadata and site details. Useful for managing and navigating large SharePoint deployments.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Subsites","other:catalog" , "CData","other:schema","REST","description","Lists all subsites under a specified SharePoint site, including hierarchy and metadata. Helps in structuring and organizing content within a SharePoint environment.","other:tablehref","_api/web/webs","other:isinternal" , "true","other:tablekind","EntitySet","other:tablerealname","SubSites","other:version","20","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Users","other:catalog" , "CData","other:schema","REST","description","Represents users and their roles in the SharePoint site or group.","other:isinternal" , "true","other:tablehref","_api/web/SiteUsers;_api/web/SiteGroups/GetById({GroupId})/Users;_api/web/SiteUsers/GetById({Id});_api/web/SiteGroups/GetById({GroupId})/Users/GetById({Id});","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
	}
    /**
     * SOAP rows carry only title, description and the three isInsertable/isUpdateable/isDeletable
     * flags, so the kind at index 0 always becomes their other:tabletype.
     */
    private static void addSoapDefinitions( List<String[]> definitions ) {
    // In this table only TABLE rows set any flag to true; Attachments, for example, allows delete
    // only.
    definitions.add(new String[] {"TABLE", "title","Attachments","description","Read or delete Attachments for the specified item on the specified list.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","true"});
    definitions.add(new String[] {"VIEW", "title","FileVersions","description","Lists the versions of files available on SharePoint.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","GetValidTerms","description","Acquires a list of valid terms for the specified column on the specified table.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"TABLE", "title","Groups","description","Allows the creation, deletion and retrieval of SharePoint security groups. Essential for managing user permissions and access control.","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","true"});
    definitions.add(new String[] {"VIEW", "title","Lists","description","Lists the available lists in SharePoint.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"VIEW", "title","Permissions","description","Lists the permissions for a site or list. Note: If ItemID is empty, the ObjectType should be set to List or web (an ObjectName must be specified when the ObjectType is list). If not, the ObjectName must be specified along with the ItemID.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"TABLE", "title","Roles","description","Allows the creation, deletion and retrieval of SharePoint roles. Useful for customizing access control.","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","true"});
    definitions.add(new String[] {"VIEW", "title","Subsites","description","Lists the available subsites.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    definitions.add(new String[] {"TABLE", "title","Users","description","Manage SharePoint users, allowing updates, deletions, and retrieval of user details. Important for keeping SharePoint user management up-to-date.","other:isInsertable","false","other:isUpdateable","true","other:isDeletable","true"});
    // Views is the only SOAP row with all three flags true.
    definitions.add(new String[] {"TABLE", "title","Views","description","Creates, updates, deletes, and queries the available lists in SharePoint.","other:isInsertable","true","other:isUpdateable","true","other:isDeletable","true"});
	}
}
