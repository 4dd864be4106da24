package RenvaNo;

import java.util.HashMap;

/**
 * A map of keys to their associated typed values which supports getting results back as typed values in a program-friendly manner.
 *
 */
public class AttributeMap {
    /**
     * Values of any type may be stored; the typed getters below never convert, and return their
     * default when the stored value has another type.
     */
    private HashMap<AttributeKey, Object> values = new HashMap<>();

    /**
     * Sets a value for the provided key if the key has no value yet.
     * @param key The key to set.
     * @param value The new value to set.
     * @return This map instance.
     */
    public AttributeMap set(AttributeKey key, Object value) {
        // The first value set for a key wins; later calls with the same key are ignored, even ones
        // meant to overwrite. Returning this lets calls be chained.
        putIfAbsent(key, value);
        return this;
    }

    /**
     * Gets a value of an unknown type as a string.
     * @param key The type aware attribute key to read from this map.
     * @return The value of the entry for the provided key as a string.
     */
    public String getString(AttributeKey key) {
        return getString(key, "");
    }

    /**
     * Gets a value of an unknown type as a string.
     * @param key The type aware attribute key to read from this map.
     * @param defaultValue A default value to return if the key does not hold a string value.
     * @return The value of the entry for the provided key as a string.
     */
    public String getString(AttributeKey key, String defaultValue) {
        Object o = lookup(key);

        // A String[] is joined with commas, so {"a","b"} reads back as "a,b"; any other type, or
        // no entry, gives the default.
        if (o instanceof String)
            return (String)o;
        else if (o instanceof String[])
            return StringUtils.join(",", (String[])o, true);
        else
            return defaultValue;
    }

    /**
     * Gets a value of an unknown type as a string array.
     * @param key The type aware attribute key to read from this map.
     * @return The value of the entry for the provided key as a string array.
     */
    public String[] getStringArray(AttributeKey key) {
        // A missing key yields a new empty array, never null.
        return getStringArray(key, new String[0]);
    }

    /**
     * Gets a value of an unknown type as a string array.
     * @param key The type aware attribute key to read from this map.
     * @param defaultValues A default value to return if the key does not hold a string array.
     * @return The value of the entry for the provided key as a string array.
     */
    public String[] getStringArray(AttributeKey key, String[] defaultValues) {
        Object o = lookup(key);
        if (o instanceof String[])
            return (String[])o;
        else
            return defaultValues;
    }

    // getStringArray's name at the SharePoint callers (ConnectionOption.PseudoColumns)
    public String[] getList(AttributeKey key) {
        return getStringArray(key);
    }

    /**
     * Gets a value of an unknown type as a boolean.
     * @param key The type aware attribute key to read from this map.
     * @return The value of the entry for the provided key as a boolean.
     */
    public boolean getBoolean(AttributeKey key) {
        return getBoolean(key, false);
    }

    /**
     * Gets a value of an unknown type as a boolean.
     * @param key The type aware attribute key to read from this map.
     * @param defaultValue A default value to return if the key does not hold a boolean.
     * @return The value of the entry for the provided key as a boolean.
     */
    public boolean getBoolean(AttributeKey key, boolean defaultValue) {
        Object o = lookup(key);
        // Only a Boolean counts; the string "true" returns the default.
        if (o instanceof Boolean)
            return (Boolean)o;
        else
            return defaultValue;
    }

    /**
     * Gets a value of an unknown type as an integer.
     * @param key The type aware attribute key to read from this map.
     * @return The value of the entry for the provided key as an integer.
     */
    public int getInt(AttributeKey key) {
        // -1 is returned when the key is absent or holds a non-Integer; a Long or the string "5"
        // also yields -1.
        return getInt(key, -1);
    }

    /**
     * Gets a value of an unknown type as an integer.
     * @param key The type aware attribute key to read from this map.
     * @param defaultValue A default value to return if the key does not hold an integer.
     * @return The value of the entry for the provided key as an integer.
     */
    public int getInt(AttributeKey key, int defaultValue) {
        Object o = lookup(key);
        if (o instanceof Integer)
            return (Integer)o;
        else
            return defaultValue;
    }

    /**
     * Gets a value of an unknown type as an object.
     * @param key The type aware attribute key to read from this map.
     * @return The value of the entry for the provided key as an object.
     */
    public Object getObject(AttributeKey key) {
        return lookup(key);
    }

    /**
     * Gets a value of an unknown type as an object.
     * @param key The type aware attribute key to read from this map.
     * @param defaultValue A default value to return if the key has no value.
     * @return The value of the entry for the provided key as an object.
     */
    public Object getObject(AttributeKey key, Object defaultValue) {
        Object existing = lookup(key);
        // A key stored with a null value is treated the same as a missing key.
        if (existing == null)
            return defaultValue;

        return existing;
    }

    private void putIfAbsent(AttributeKey key, Object value) {
        // containsKey, not a null check, decides absence: a key once set to null stays null and
        // blocks later sets, unlike HashMap.putIfAbsent.
        if (!values.containsKey(key))
            values.put(key, value);
    }

    private Object lookup(AttributeKey key) {
        // Absent keys and keys holding null both return null, so callers can't tell them apart.
        if (values.containsKey(key))
            return values.get(key);
        else
            return null;
    }

}
