/*
 * Builds a map of field descriptions, keyed by table name and then by column key, from a REST
 * Fields feed. In list-API mode one request fetches every list with its fields expanded, and rows
 * are grouped by the list title mapped to APITableName. Otherwise only the named table's fields
 * are fetched, and only when that table is a list. The constructor runs the request; FeedParser
 * calls onRow for each field row, addField turns the row into one or more entries, and
 * linkDependentLookups then aliases dependent lookups.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RestFieldReader implements ResultCallback
{
    
    private final ClientConnection connection;
    /**
     * Table name to a map of column key to field.
     */
    private final Hashtable<String, Hashtable<String, FieldInfo>> fieldsByList;
    /**
     * Fields of the table being filled; replaced when a row for a new list arrives.
     */
    private Hashtable<String, FieldInfo> currentFields;
    public static final String[] titleFieldNames;
    /**
     * Field properties requested in list-API mode; the same names drive both $select and the
     * element mappings.
     */
    private static final String[] metadataSelectFields;
    /**
     * FieldTypeKind codes that make a field read-only whatever ReadOnlyField says.
     */
    private static final String[] readOnlyTypeCodes;
    /**
     * True when the connection's GetColumnsMetadata property, defaulting to OnUse, equals OnStart
     * ignoring case.
     */
    private final boolean useListApi;
    /**
     * In list-API mode, the list title of the rows being collected.
     */
    private String currentTableName;
    
    static {
        titleFieldNames = new String[] { "Title", "LinkTitle", "LinkTitleNoMenu", "LinkTitle2" };
        metadataSelectFields = new String[] { "Title", "EntityPropertyName", "LookupField", "LookupList", "Description", "Hidden", "FromBaseType", "Filterable", "FieldTypeKind", "ReadOnlyField", "TypeAsString", "DependentLookupInternalNames", "IsDependentLookup", "OutputType", "Sortable" };
        readOnlyTypeCodes = new String[] { "31", "33", "34" };
    }
    
    public RestFieldReader(final RequestContext requestContext, final PropertyBag propertyBag) throws ServiceException {
        this.fieldsByList = new Hashtable<String, Hashtable<String, FieldInfo>>();
        this.currentFields = new Hashtable<String, FieldInfo>();
        this.connection = (ClientConnection)requestContext.getAttribute("connection");
        this.useListApi = StringUtils.equalsIgnoreCase(StringUtils.defaultIfEmpty(this.connection.getProperty("GetColumnsMetadata"), "OnUse"), "OnStart");
        boolean isList = false;
        // Outside list-API mode the named table is looked up, and fields load only if it is a
        // list; otherwise the map stays empty.
        if (!this.useListApi) {
            final PropertyBag table = ColumnUtils.findTable(this.connection, propertyBag.get("TableName"), true);
            final boolean list = SharepointAuth.isList(table);
            if (list) {
                isList = list;
            }
        }
        if (this.useListApi || isList) {
            this.loadFields(requestContext, propertyBag);
        }
    }
    
    /**
     * Returns the field itself, so later changes to it are visible to the caller.
     */
    public Hashtable<String, Hashtable<String, FieldInfo>> getTables() {
        return this.fieldsByList;
    }
    
    /**
     * Copies the caller's properties into a new bag, points the feed parser at the Fields feed,
     * and runs it with this object as the row callback.
     */
    private void loadFields(final RequestContext requestContext, final PropertyBag propertyBag) throws ServiceException {
        final PropertyBag properties = requestContext.createProperties();
        StringUtils.copyProperties(propertyBag, properties, false);
        properties.set("url", this.buildUrl(properties));
        properties.set("urltype", "fields");
        // Rows repeat per list entry in list-API mode and per field properties element otherwise.
        properties.set("repeatpath", this.useListApi ? "/feed/entry" : "/feed/entry/content/properties/");
        properties.set("aggregate:path", (this.useListApi ? "/feed/entry/link/inline/feed/entry/content/properties/" : "/feed/entry/content/properties/") + "DependentLookupInternalNames");
        properties.set("aggregate:name", "DependentLookupInternalNames");
        properties.setAt("aggregate:path", StringUtils.replace(properties.get("aggregate:path"), "DependentLookupInternalNames", "Choices/element"), 1); // a Choice field's choices, comma-separated
        properties.setAt("aggregate:name", "Choices", 1);
        if (this.useListApi) {
            properties.set("subrepeatxpath", "/feed/entry/link/inline/feed/entry/content/properties/");
            properties.set("other:getallrepeatelementtags", "false");
            this.addElementMapping(properties);
        }
        requestContext.execute(new FeedParser(), properties, this);
        // addField stores a table's fields only when the next table starts, so the last one is
        // stored here. Outside list-API mode the key is the normalized TableName request
        // parameter.
        this.currentTableName = (this.useListApi ? this.currentTableName : StringUtils.normalize(requestContext.getParameter("TableName")));
        this.fieldsByList.put(this.currentTableName, this.currentFields);
        this.linkDependentLookups();
    }
    
    // Tells each dependent lookup field which lookup field it belongs to.
    private void linkDependentLookups() {
        // For example, a lookup stored as ProjectId with dependents [ProjectCodeId] gives the
        // ProjectCodeId entry the alias ProjectId. The names carry the Id suffix added by
        // splitLookupIds, which matches the keys addField gives lookups.
        for (final String tableName : this.fieldsByList.keySet()) {
            final Hashtable<String, FieldInfo> hashtable = this.fieldsByList.get(tableName);
            for (final String fieldName : hashtable.keySet()) {
                final FieldInfo field = hashtable.get(fieldName);
                if (!(field instanceof LookupFieldInfo)) {
                    continue;
                }
                final List<String> dependents = ((LookupFieldInfo)field).getDependentLookups();
                if (dependents == null || dependents.size() == 0) {
                    continue;
                }
                for (final String dependentName : dependents) {
                    final FieldInfo dependent = hashtable.get(dependentName);
                    // Only dependents stored as AliasedNode take an alias; other entries and
                    // missing names are skipped.
                    if (!(dependent instanceof AliasedNode)) {
                        continue;
                    }
                    ((AliasedNode)dependent).setAlias(fieldName);
                }
            }
        }
    }
    
    /**
     * Appends path/name pairs after any existing element mappings, recounting paths each time so
     * both lists share an index. The last pair maps the list's own Title to APITableName, which
     * addField reads to group rows.
     */
    private void addElementMapping(final PropertyBag propertyBag) throws ServiceException {
        int index = propertyBag.count("elementmap:path");
        for (final String s : RestFieldReader.metadataSelectFields) {
            propertyBag.setAt("elementmap:path", "/feed/entry/link/inline/feed/entry/content/properties/" + s, index);
            propertyBag.setAt("elementmap:name", s, index);
            index = propertyBag.count("elementmap:path");
        }
        propertyBag.setAt("elementmap:path", "/feed/entry/content/properties/Title", index);
        propertyBag.setAt("elementmap:name", "APITableName", index);
    }
    
    // a row of the Fields feed
    public void onRow(final PropertyBag propertyBag) throws ServiceException {
        this.addField(propertyBag);
    }

    public void addField(final PropertyBag propertyBag) throws ServiceException {
        // A non-empty APITableName that differs from the current one stores the current table's
        // fields and starts a new map.
        if (this.useListApi) {
            final String tableName = StringUtils.normalize(propertyBag.get("APITableName"));
            if (!StringUtils.isEmpty(tableName) && !tableName.equals(this.currentTableName)) {
                if (this.currentTableName != null) {
                    this.fieldsByList.put(this.currentTableName, this.currentFields);
                }
                this.currentTableName = tableName;
                this.currentFields = new Hashtable<String, FieldInfo>();
            }
        }
        final String propertyName = propertyBag.get("EntityPropertyName");
        final String title = propertyBag.get("Title");
        // The display name falls back to the property name, and the description falls back to the
        // display name.
        final String displayName = StringUtils.isEmpty(title) ? propertyName : title;
        final String description = StringUtils.defaultIfEmpty(propertyBag.get("Description"), displayName);
        final String fieldTypeKind = propertyBag.get("FieldTypeKind");
        final String typeAsString = propertyBag.get("TypeAsString");
        final String dependentNames = propertyBag.get("DependentLookupInternalNames");
        final boolean isLookup = !StringUtils.isEmpty(propertyBag.get("LookupList"));
        final boolean isDependent = StringUtils.toBoolean(propertyBag.get("IsDependentLookup"), false);
        final boolean hidden = StringUtils.toBoolean(propertyBag.get("Hidden"), false);
        final boolean fromBaseType = StringUtils.toBoolean(propertyBag.get("FromBaseType"), false);
        final boolean filterable = StringUtils.toBoolean(propertyBag.get("filterable"), false);
        final boolean sortable = StringUtils.toBoolean(propertyBag.get("sortable"), false);
        final boolean readOnly = this.isReadOnly(propertyBag, propertyName, fieldTypeKind);
        // The other entries below are copies of this field with a suffixed display name.
        FieldInfo field = new FieldInfo(displayName, propertyName, description, fieldTypeKind, hidden, fromBaseType, filterable, readOnly, sortable);
        field.allowedValues = StringUtils.isEmpty(propertyBag.get("Choices")) ? null : propertyBag.get("Choices");
        // Branches are tried in order, so a FieldTypeKind 17 field is stored under its bare name
        // even if it has a LookupList.
        final boolean isCalculated = StringUtils.equalsIgnoreCase(fieldTypeKind, "17");
        final boolean isTaxonomy = StringUtils.equalsIgnoreCase(typeAsString, "TaxonomyFieldType");
        if (isCalculated) {
            field.setOutputType(propertyBag.get("OutputType"));
            this.currentFields.put(propertyName, field);
        }
        else if (isLookup && !isTaxonomy) {
            String lookupField = propertyBag.get("LookupField");
            // Any of the title variants as lookup target is treated as Title.
            if (StringUtils.contains(RestFieldReader.titleFieldNames, lookupField)) {
                lookupField = "Title";
            }
            final boolean isMulti = StringUtils.containsText(typeAsString, "Multi", true);
            // FieldTypeKind 20 also gets a StringId entry with the same lookup target and multi
            // flag.
            if (StringUtils.equalsIgnoreCase(fieldTypeKind, "20")) {
                final FieldInfo stringIdField = new FieldInfo(field);
                stringIdField.setDisplayName(displayName + "StringId");
                this.currentFields.put(propertyName + "StringId", new LookupFieldInfo(stringIdField, lookupField, isMulti));
            }
            final LookupFieldInfo lookup = new LookupFieldInfo(field, lookupField, isMulti);
            // A dependent lookup is wrapped for later aliasing and gets no dependent list of its
            // own; a primary lookup records its dependents' keys.
            if (isDependent) {
                this.currentFields.put(propertyName + "Id", new AliasedNode(lookup));
            }
            else {
                lookup.setDependentLookups(this.splitLookupIds(dependentNames));
                this.currentFields.put(propertyName + "Id", lookup);
            }
        }
        else if (StringUtils.equalsIgnoreCase(fieldTypeKind, "11")) {
            final FieldInfo urlField = new FieldInfo(field);
            urlField.setDisplayName(displayName + "_Url");
            this.currentFields.put(propertyName + ".Url", urlField);
            final FieldInfo descriptionField = new FieldInfo(field);
            descriptionField.setDisplayName(displayName + "_Description");
            this.currentFields.put(propertyName + ".Description", descriptionField);
        }
        else if (StringUtils.equalsIgnoreCase(fieldTypeKind, "31")) {
            final FieldInfo altitudeField = new FieldInfo(field);
            altitudeField.setDisplayName(displayName + "_Altitude");
            this.currentFields.put(propertyName + ".Altitude", altitudeField);
            final FieldInfo latitudeField = new FieldInfo(field);
            latitudeField.setDisplayName(displayName + "_Latitude");
            this.currentFields.put(propertyName + ".Latitude", latitudeField);
            final FieldInfo longitudeField = new FieldInfo(field);
            longitudeField.setDisplayName(displayName + "_Longitude");
            this.currentFields.put(propertyName + ".Longitude", longitudeField);
            final FieldInfo measureField = new FieldInfo(field);
            measureField.setDisplayName(displayName + "_Measure");
            this.currentFields.put(propertyName + ".Measure", measureField);
        }
        else if (isTaxonomy) {
            final FieldInfo labelField = new FieldInfo(field);
            labelField.setDisplayName(displayName + "_Label");
            this.currentFields.put(propertyName + ".Label", labelField);
            final FieldInfo termGuidField = new FieldInfo(field);
            termGuidField.setDisplayName(displayName + "_TermGuid");
            this.currentFields.put(propertyName + ".TermGuid", termGuidField);
            final FieldInfo wssIdField = new FieldInfo(field);
            wssIdField.setDisplayName(displayName + "_WssId");
            this.currentFields.put(propertyName + ".WssId", wssIdField);
        }
        else {
            // A later field with the same key overwrites the earlier entry.
            this.currentFields.put(propertyName, field);
        }
    }
    
    /**
     * Splits the names with TokenList and appends Id to each; null or empty input gives an empty
     * list.
     */
    private List<String> splitLookupIds(final String names) {
        final ArrayList<String> list = new ArrayList<String>();
        if (StringUtils.isEmpty(names)) {
            return list;
        }
        final TokenList tokens = new TokenList();
        tokens.setSource(names);
        tokens.parse();
        for (int i = 0; i < tokens.count(); ++i) {
            list.add(tokens.getToken(i) + "Id");
        }
        return list;
    }
    
    /**
     * ReadOnlyField decides, except that codes 31, 33 and 34 force true, and otherwise a property
     * named id, in any case, forces false.
     */
    private boolean isReadOnly(final PropertyBag propertyBag, final String propertyName, final String fieldTypeKind) throws ServiceException {
        boolean readOnly = StringUtils.toBoolean(propertyBag.get("ReadOnlyField"), false);
        if (StringUtils.contains(RestFieldReader.readOnlyTypeCodes, fieldTypeKind)) {
            readOnly = true;
        }
        else if (StringUtils.equalsIgnoreCase(propertyName, "id")) {
            readOnly = false;
        }
        return readOnly;
    }
    
    /**
     * List-API mode selects Title plus each metadata field under Fields and expands Fields, as in
     * url/Lists?$select=Title,Fields/Title,...&$expand=Fields. Otherwise the table's TableHref has
     * /Items replaced by /Fields.
     */
    private String buildUrl(final PropertyBag propertyBag) throws ServiceException {
        if (this.useListApi) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Title");
            for (final String s : RestFieldReader.metadataSelectFields) {
                sb.append(",Fields/").append(s);
            }
            final String select = sb.toString();
            return propertyBag.get("url") + "/Lists?$select=" + select + "&$expand=Fields";
        }
        return StringUtils.replace(ColumnUtils.findTable(this.connection, propertyBag.get("TableName"), false).get("other:TableHref"), "/Items", "/Fields");
    }
}
