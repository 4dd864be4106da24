package RenvaNo;

import java.util.HashMap;
import java.util.Vector;

// A row of named multi-valued properties (an input, output or result row of an operation), stored in an AbstractAttributeStore.
public class PropertyBag implements QueryPropertyBag, MapRow {
    protected AbstractAttributeStore store;
    private boolean readOnly;
    private boolean modified;
    private String select = "*";

    public PropertyBag() {
        this(new AbstractAttributeStore());
    }

    public PropertyBag(AbstractAttributeStore store) {
        this.store = store;
    }

    public String get(String name) {
        return store.getString(name);
    }

    // index is 0-based
    public String get(String name, int index) {
        return store.getStringAt(name, false, index + 1);
    }

    @Override
    public String getValue(String name) {
        return get(name);
    }

    public String getProperty(String name) {
        return get(name);
    }

    public String getProperty(String name, int index) {
        return get(name, index);
    }

    public String getString(String name) {
        return get(name);
    }

    public int count(String name) {
        return store.countValues(name, false);
    }

    public int getValueCount(String name) {
        return count(name);
    }

    private void write() {
        if (readOnly)
            throw new IllegalStateException("The row is read-only.");
        modified = true;
    }

    public void set(String name, String value) {
        write();
        store.removeValue(name);
        store.setString(name, value);
    }

    // index is 0-based; index == count appends
    public void setAt(String name, String value, int index) {
        write();
        store.setString(name + "#" + (index + 1), value);
    }

    public void add(String name, String value) {
        write();
        store.setString(name.endsWith("#") ? name : name + "#", value);
    }

    public void put(String name, String value) {
        set(name, value);
    }

    public void put(String name, String value, int index) {
        setAt(name, value, index);
    }

    public void setParameter(String name, String value) {
        set(name, value);
    }

    public void setValue(String name, String value) {
        set(name, value);
    }

    // request options of an HTTP read (url, repeatelementxpath, elementpath#i / elementname#i ...)
    public void setOption(String name, String value) {
        set(name, value);
    }

    public void setIndexedOption(String name, String value, int index) {
        setAt(name, value, index);
    }

    // appends a value to a repeated option (elementmap:path, elementmap:name ...)
    public void setMapping(String name, String value) {
        setAt(name, value, count(name));
    }

    // the index the next value of a repeated option takes
    public int nextIndex(String name) {
        return count(name);
    }

    public void setProperty(String name, String value) {
        set(name, value);
    }

    public void setProperty(String name, String value, int index) {
        setAt(name, value, index);
    }

    public void writePair(String name, String value) {
        set(name, value);
    }

    public void setDefault(String name, String value) {
        if (count(name) == 0)
            set(name, value);
    }

    // name may be a wildcard pattern such as "*"
    public void remove(String name) {
        write();
        store.removeValue(name);
    }

    // names of the selected properties (see setSelect)
    public String[] getNames() {
        return findNames(select);
    }

    public String[] findNames(String pattern) {
        Vector v = store.listNames(pattern, false);
        return (String[]) v.toArray(new String[v.size()]);
    }

    public void copyFrom(PropertyBag other) {
        write();
        for (Object n : other.store.listNames("*", false))
            store.setValues((String) n, other.store.getValues((String) n, false));
    }

    // first values by name; a put on the map also sets the property
    public HashMap<String, String> asMap() {
        HashMap<String, String> map = new HashMap<String, String>() {
            @Override
            public String put(String name, String value) {
                set(name, value);
                return super.put(name, value);
            }
        };
        HashMap<String, String> values = new HashMap<String, String>();
        for (String n : findNames("*"))
            values.put(n, get(n));
        map.putAll(values); // putAll does not go through put
        return map;
    }

    // a plain bag resolves columns by name
    public boolean hasMap() {
        return hasColumnMap();
    }

    public HashMap<String, String> getMap() {
        return asMap();
    }

    public boolean hasColumnMap() {
        return true;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    // wildcard pattern of the property names that belong to the row
    public void setSelect(String pattern) {
        this.select = pattern;
    }

    public void setSelector(String pattern) {
        setSelect(pattern);
    }
}
