package RenvaNo;

import java.nio.charset.Charset;

// An entry of the MySQL charset table, looked up by the name session variables hold (character_set_*).
final class CharsetInfo extends Charsets {
    public static final Charset defaultCharset = Charsets.DEFAULT;

    CharsetInfo(int id, String name, String javaName, int maxBytes) {
        super(id, name, javaName, maxBytes);
    }

    // the first (default-collation) entry of a charset name, null when unknown or empty
    public static CharsetInfo lookup(String name) {
        if (StringUtils.isNullOrEmpty(name))
            return null;
        for (CharsetInfo c : TABLE)
            if (c.getName().equalsIgnoreCase(name.trim()))
                return c;
        return null;
    }
}
