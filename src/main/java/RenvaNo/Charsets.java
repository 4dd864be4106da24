package RenvaNo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// A MySQL character set / collation id with its Java charset and maximum bytes per character; the static table of them.
class Charsets {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
    public static final Charset DEFAULT_CHARSET = DEFAULT;

    static final CharsetInfo[] TABLE = {
        new CharsetInfo(1, "big5", "Big5", 2), new CharsetInfo(8, "latin1", "windows-1252", 1),
        new CharsetInfo(11, "ascii", "US-ASCII", 1), new CharsetInfo(13, "sjis", "Shift_JIS", 2),
        new CharsetInfo(19, "euckr", "EUC-KR", 2), new CharsetInfo(24, "gb2312", "GB2312", 2),
        new CharsetInfo(28, "gbk", "GBK", 2), new CharsetInfo(33, "utf8", "UTF-8", 3),
        new CharsetInfo(45, "utf8mb4", "UTF-8", 4), new CharsetInfo(46, "utf8mb4", "UTF-8", 4),
        new CharsetInfo(47, "latin1", "windows-1252", 1), new CharsetInfo(48, "latin1", "windows-1252", 1),
        new CharsetInfo(54, "utf16", "UTF-16BE", 4), new CharsetInfo(56, "utf16le", "UTF-16LE", 4),
        new CharsetInfo(60, "utf32", "UTF-32BE", 4), new CharsetInfo(63, "binary", "ISO-8859-1", 1),
        new CharsetInfo(83, "utf8", "UTF-8", 3), new CharsetInfo(95, "cp932", "windows-31j", 2),
        new CharsetInfo(97, "eucjpms", "EUC-JP", 3), new CharsetInfo(192, "utf8", "UTF-8", 3),
        new CharsetInfo(224, "utf8mb4", "UTF-8", 4), new CharsetInfo(255, "utf8mb4", "UTF-8", 4),
    };

    private final int id;
    private final String name;
    private final String javaName;
    private final int maxBytes;

    Charsets(int id, String name, String javaName, int maxBytes) {
        this.id = id;
        this.name = name;
        this.javaName = javaName;
        this.maxBytes = maxBytes;
    }

    // the charset of a handshake/collation id, null when unknown
    public static Charsets fromIndex(int id) {
        for (CharsetInfo c : TABLE)
            if (c.getId() == id)
                return c;
        return null;
    }

    public static Charsets byId(int id) {
        return fromIndex(id);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Charset getCharset() {
        return Charset.forName(javaName);
    }

    public Charset toCharset() {
        return getCharset();
    }

    // bytes of a NUL terminator / widest character
    public int getMaxBytes() {
        return javaName.startsWith("UTF-16") || javaName.startsWith("UTF-32") ? maxBytes / (javaName.startsWith("UTF-16") ? 2 : 1) : 1;
    }

    public int getMaxCharLength() {
        return maxBytes;
    }
}
