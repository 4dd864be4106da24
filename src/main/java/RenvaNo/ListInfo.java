package RenvaNo;

import java.util.Hashtable;

// A SharePoint list (or view, or library) as the connection lists it: name, title, type and named properties ("other:...").
public class ListInfo implements ListMetadata {
    private final String name;
    private final String title;
    private final String type;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public ListInfo(String name, String title, String type) {
        this.name = name;
        this.title = title;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getListType() {
        return type;
    }

    // by name, ignoring case when not found as written (schema scripts write other:tablehref or other:TableHref)
    public String getProperty(String key) {
        if (key == null || properties.containsKey(key))
            return key == null ? null : properties.get(key);
        for (java.util.Map.Entry<String, String> e : properties.entrySet())
            if (e.getKey().equalsIgnoreCase(key))
                return e.getValue();
        return null;
    }

    public java.util.Map<String, String> getProperties() {
        return properties;
    }

    public String getValue(String key) {
        return getProperty(key);
    }

    public void setProperty(String key, String value) {
        if (value == null) properties.remove(key); else properties.put(key, value);
    }

    // the list as a table record (same name, type and properties)
    public TableInfo toTableInfo() {
        TableInfo table = new TableInfo(null, null, name, type);
        for (java.util.Map.Entry<String, String> e : properties.entrySet())
            table.setProperty(e.getKey(), e.getValue());
        return table;
    }
}
