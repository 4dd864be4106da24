package RenvaNo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

// Script item: named, case-insensitive, multi-valued attributes ("name#" appends, "name#2" is the 2nd value), with an optional parent item.
public class AbstractAttributeStore {
    private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
    private final HashMap<String, Vector<String>> values = new HashMap<String, Vector<String>>();
    private AbstractAttributeStore parent;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(AbstractAttributeStore parent) {
        this.parent = parent;
    }

    public void clear() {
        names.clear();
        values.clear();
    }

    // splits "attr#n" into the base name and the 1-based index n (0 for "attr#", -1 without '#')
    private static int indexOf(String name, String[] base) {
        int p = name.lastIndexOf('#');
        base[0] = name;
        if (p < 0)
            return -1;
        String n = name.substring(p + 1);
        if (n.length() > 0 && !n.chars().allMatch(Character::isDigit))
            return -1;
        base[0] = name.substring(0, p);
        return n.length() == 0 ? 0 : Integer.parseInt(n);
    }

    private Vector<String> find(String name) {
        Vector<String> v = values.get(name.toLowerCase());
        return v == null && parent != null ? parent.find(name) : v;
    }

    public Vector getValues(String name, boolean constant) {
        String[] base = new String[1];
        int idx = indexOf(name, base);
        Vector<String> v = find(base[0]);
        if (v == null || idx <= 0)
            return v == null ? null : new Vector<String>(v);
        Vector<String> one = new Vector<String>();
        if (idx <= v.size())
            one.add(v.get(idx - 1));
        return one;
    }

    public String getStringAt(String name, boolean constant, int index) throws ServiceException {
        Vector<String> v = find(name);
        return v == null || index < 1 || index > v.size() ? null : v.get(index - 1);
    }

    public int countValues(String name, boolean constant) throws ServiceException {
        Vector v = getValues(name, constant);
        return v == null ? 0 : v.size();
    }

    public String getString(String name, boolean constant) throws ServiceException {
        Vector v = getValues(name, constant);
        return v == null || v.isEmpty() ? null : (String) v.get(0);
    }

    public String getString(String name) {
        return getString(name, false);
    }

    public String getAttribute(String name) {
        return getString(name, false);
    }

    public String getValue(String name) {
        return getString(name, false);
    }

    public String getRawValue(String name) {
        Vector<String> v = values.get(name.toLowerCase());
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public void setValues(String name, Vector vecVal) {
        Vector<String> v = new Vector<String>();
        for (Object o : vecVal)
            v.add(o == null ? null : o.toString());
        names.put(name.toLowerCase(), name);
        values.put(name.toLowerCase(), v);
    }

    // sets a value: replaces all values, or appends for "attr#", or replaces/extends the n-th value for "attr#n"
    public void setString(String name, String value) {
        String[] base = new String[1];
        int idx = indexOf(name, base);
        String key = base[0].toLowerCase();
        Vector<String> v = values.get(key);
        if (v == null || idx < 0) {
            v = new Vector<String>();
            values.put(key, v);
            names.put(key, base[0]);
        }
        if (idx <= 0)
            v.add(value);
        else {
            while (v.size() < idx) // "attr#3" before "attr#2": the 2nd value comes later
                v.add(null);
            v.set(idx - 1, value);
        }
    }

    public void setValue(String name, String value) throws ServiceException {
        setString(name, value);
    }

    public void set(String name, String value) {
        setString(name, value);
    }

    public void put(String name, String value) {
        setString(name, value);
    }

    public void setProfile(String name, String value) throws ServiceException {
        setString(name, value);
    }

    public void appendValue(String name, String value) throws ServiceException {
        String[] base = new String[1];
        indexOf(name, base);
        setString(base[0] + "#", value);
    }

    public boolean setIfPresent(String name, String value) {
        if (!values.containsKey(name.toLowerCase()))
            return false;
        setString(name, value);
        return true;
    }

    // removes the given value from the attribute's values
    public void clearValue(String name, String value) {
        Vector<String> v = values.get(name.toLowerCase());
        if (v != null)
            v.remove(value);
    }

    // values are kept as given; stores that filter values override this
    public void ignoreValue(String name, String value) {
    }

    public void removeValue(String name) throws ServiceException {
        for (Object n : listNames(name, false)) {
            names.remove(((String) n).toLowerCase());
            values.remove(((String) n).toLowerCase());
        }
    }

    public Vector listNames(String wildcard, boolean constant) {
        Vector<String> ret = new Vector<String>();
        for (String n : names.values())
            if (wildcard == null || matches(n, wildcard))
                ret.add(n);
        return ret;
    }

    public Vector getAttributeNames(String wildcard, boolean constant) {
        return listNames(wildcard, constant);
    }

    public Vector<String> getNames(String wildcard) {
        return listNames(wildcard, false);
    }

    public Vector findNames(String wildcard) {
        return listNames(wildcard, false);
    }

    public HashMap allNames() {
        return new HashMap<String, String>(names);
    }

    static boolean matches(String name, String wildcard) {
        StringBuilder re = new StringBuilder();
        for (char c : wildcard.toCharArray())
            re.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        return name.matches("(?is)" + re);
    }
}
