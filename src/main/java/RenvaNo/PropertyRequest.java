package RenvaNo;

// A get or set of a named configuration property ("Name" or "Name[index]"), handed to a component's property handler.
public class PropertyRequest {
    private final String name;
    private final int index;
    private final String value;

    // a null value makes this a get
    public PropertyRequest(String name, String value) {
        int p = name.indexOf('[');
        if (p > 0 && name.endsWith("]")) {
            this.index = Integer.parseInt(name.substring(p + 1, name.length() - 1).trim());
            name = name.substring(0, p);
        } else {
            this.index = -1;
        }
        this.name = name.trim();
        this.value = value;
    }

    public String getName() { return name; }

    public int getIndex() { return index; }

    public boolean isGet() { return value == null; }
    public boolean isGetter() { return isGet(); }
    public boolean isRead() { return isGet(); }

    public boolean isNamed(String other) { return name.equalsIgnoreCase(other); }
    public boolean matches(String other) { return isNamed(other); }
    public boolean nameIs(String other) { return isNamed(other); }

    public String getValue() { return value; }
    public String getText() { return value; }
    public String getString() { return value; }

    public boolean getBoolValue() {
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes"));
    }
    public boolean getBool() { return getBoolValue(); }
    public boolean getBoolean() { return getBoolValue(); }

    public int getIntValue() { return Integer.parseInt(value.trim()); }
    public int getInt() { return getIntValue(); }

    public byte[] getBytes() {
        return value == null ? new byte[0] : value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
