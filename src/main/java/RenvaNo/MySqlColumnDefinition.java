package RenvaNo;

// A MySQL column definition (Protocol::ColumnDefinition41): key, table, original table, name, original name,
// charset number, length, type code, flags and decimals.
class MySqlColumnDefinition {
    private final String key;
    private final String table;
    private final String originalTable;
    private final String name;
    private final String originalName;
    private final int charsetNumber;
    private final int length;
    private final int type;
    private final int flags;
    private final int decimals;

    public MySqlColumnDefinition(String key, String table, String originalTable, String name, String originalName,
                             int charsetNumber, int length, int type, int flags, int decimals) {
        this.key = key;
        this.table = table;
        this.originalTable = originalTable;
        this.name = name;
        this.originalName = originalName;
        this.charsetNumber = charsetNumber;
        this.length = length;
        this.type = type;
        this.flags = flags;
        this.decimals = decimals;
    }

    public String getTable() {
        return table;
    }

    public String getOriginalTable() {
        return originalTable;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public int getCharsetNumber() {
        return charsetNumber;
    }

    public int getLength() {
        return length;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public int getDecimals() {
        return decimals;
    }
}
