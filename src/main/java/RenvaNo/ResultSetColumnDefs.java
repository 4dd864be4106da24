/*
 * Supplies the column descriptions for result sets: fixed arrays of MySqlColumnDefinition entries
 * for listings whose shape never changes, small factories that build one or two definitions from
 * caller-supplied names, and two converters that derive definitions from runtime data. Every entry
 * goes through the same ten-argument constructor, filled as columnsFromMetaData fills it: names in
 * the first five slots, then a charset id, a length, a type code, a flag word and a position. The
 * static arrays are one shared instance each, while every method builds new arrays on each call.
 * No other state is kept, so calls may come in any order.
 */
package RenvaNo;

/**
 * Holds only static members and is package-private, so it is reachable only from within RenvaNo
 * and used without instances.
 */
class ResultSetColumnDefs {

    /**
     * Four columns for the character-set listing. The string columns carry 83 and type 253 with
     * lengths written as products such as 32 * 3 = 96, while Maxlen uses 63, type 8 and length 3.
     * The 1 in the ninth slot is the bit that columnsFromMetaData and columnFromRecord set for
     * required columns, so all four carry it.
     */
    public static MySqlColumnDefinition[] CHARACTER_SET_COLUMNS = new MySqlColumnDefinition[] {
        new MySqlColumnDefinition("CHARSET",             "CHARACTER_SETS", "CHARACTER_SETS", "Charset",           "CHARACTER_SET_NAME",     83, 32 * 3,    253, 1, 0),
        new MySqlColumnDefinition("DESCRIPTION",         "CHARACTER_SETS", "CHARACTER_SETS", "Description",       "DESCRIPTION",            83, 60 * 3,    253, 1, 0),
        new MySqlColumnDefinition("DEFAULT_COLLATION",   "CHARACTER_SETS", "CHARACTER_SETS", "Default collation", "DEFAULT_COLLATE_NAME",   83, 32 * 3,    253, 1, 0),
        new MySqlColumnDefinition("MAXLEN",              "CHARACTER_SETS", "CHARACTER_SETS", "Maxlen",            "MAXLEN",                 63,      3,      8, 1, 0)
    };

    /**
     * Six columns in the order Collation, Charset, Id, Default, Compiled, Sortlen. Id and Sortlen
     * use 63 with type 8 and lengths 11 and 3, while Default and Compiled get 3 * 3 = 9.
     */
    public static MySqlColumnDefinition[] COLLATION_COLUMNS =  new MySqlColumnDefinition[] {
        new MySqlColumnDefinition("COLLATION",           "COLLATIONS",      "COLLATIONS",            "Collation",   "COLLATION_NAME",           83, 32 * 3,    253, 1, 0),
        new MySqlColumnDefinition("CHARSET",             "COLLATIONS",      "COLLATIONS",            "Charset",     "CHARACTER_SET_NAME",       83, 32 * 3,    253, 1, 0),
        new MySqlColumnDefinition("ID",                  "COLLATIONS",      "COLLATIONS",            "Id",          "ID",                       63,     11,      8, 1, 0),
        new MySqlColumnDefinition("DEFAULT",             "COLLATIONS",      "COLLATIONS",            "Default",     "IS_DEFAULT",               83,  3 * 3,    253, 1, 0),
        new MySqlColumnDefinition("COMPILED",            "COLLATIONS",      "COLLATIONS",            "Compiled",    "IS_COMPILED",              83,  3 * 3,    253, 1, 0),
        new MySqlColumnDefinition("SORTLEN",             "COLLATIONS",      "COLLATIONS",            "Sortlen",     "SORTLEN",                  63,      3,      8, 1, 0)
    };


    /**
     * Two columns with empty table and origin names, 33 in the sixth slot and 31 in the tenth, the
     * same combination columnMetadata and the warning columns use. Create Table gets 1024 * 3 =
     * 3072 as its length.
     */
    public static MySqlColumnDefinition[] TABLE_COLUMNS =  new MySqlColumnDefinition[] {
        new MySqlColumnDefinition("TABLE",               "",                "",                      "Table",         "", 33, 64 * 3, 253, 1, 31),
        new MySqlColumnDefinition("CREATE TABLE",        "",                "",                      "Create Table",  "", 33, 1024 * 3, 253, 1, 31)
    };

    /**
     * Thirteen columns. Collation, Cardinality, Sub_part, Packed and Comment have 0 in the ninth
     * slot and so lack the required bit; the rest carry 1. Unlike every other type 8 entry in this
     * class, Seq_in_index carries 33 instead of 63. The trailing comma after the last entry is
     * legal in a Java array initializer and adds no element.
     */
    public static MySqlColumnDefinition[] STATISTICS_COLUMNS = new MySqlColumnDefinition[] {
        new MySqlColumnDefinition("TABLE",               "STATISTICS",      "STATISTICS",            "Table",         "TABLE_NAME",               33, 64 * 3, 253, 1, 0),
        new MySqlColumnDefinition("NON_UNIQUE",          "STATISTICS",      "STATISTICS",            "Non_unique",    "NON_UNIQUE",               63, 1, 8, 1, 0),
        new MySqlColumnDefinition("KEY_NAME",            "STATISTICS",      "STATISTICS",            "Key_name",      "INDEX_NAME",               33, 64 * 3, 253, 1, 0),
        new MySqlColumnDefinition("SEQ_IN_INDEX",        "STATISTICS",      "STATISTICS",            "Seq_in_index",  "SEQ_IN_INDEX",             33, 2, 8, 1, 0),
        new MySqlColumnDefinition("COLUMN_NAME",         "STATISTICS",      "STATISTICS",            "Column_name",   "COLUMN_NAME",              33, 64 * 3, 253, 1, 0),
        new MySqlColumnDefinition("COLLATION",           "STATISTICS",      "STATISTICS",            "Collation",     "COLLATION",                33, 3, 253, 0, 0),
        new MySqlColumnDefinition("CARDINALITY",         "STATISTICS",      "STATISTICS",            "Cardinality",   "CARDINALITY",              63, 21, 8, 0, 0),
        new MySqlColumnDefinition("SUB_PART",            "STATISTICS",      "STATISTICS",            "Sub_part",      "SUB_PART",                 63, 3, 8, 0, 0),
        new MySqlColumnDefinition("PACKED",              "STATISTICS",      "STATISTICS",            "Packed",        "PACKED",                   33, 30, 253, 0, 0),
        new MySqlColumnDefinition("NULL",                "STATISTICS",      "STATISTICS",            "Null",          "NULLABLE",                 33, 9, 253, 1, 0),
        new MySqlColumnDefinition("INDEX_TYPE",          "STATISTICS",      "STATISTICS",            "Index_type",    "INDEX_TYPE",               33, 16 * 3, 253, 1, 0),
        new MySqlColumnDefinition("COMMENT",             "STATISTICS",      "STATISTICS",            "Comment",       "COMMENT",                  33, 16 * 3, 253, 0, 0),
        new MySqlColumnDefinition("INDEX_COMMENT",       "STATISTICS",      "STATISTICS",            "Index_comment", "INDEX_COMMENT",            33, 1024 * 3, 253, 1, 0),
    };


    /**
     * Eleven columns. Modified and Created use 63 with type 12 and length 19; Comment gets the
     * largest length in the array, 65535 * 9 = 589815.
     */
    public static MySqlColumnDefinition[] ROUTINE_COLUMNS = new MySqlColumnDefinition[] {
        new MySqlColumnDefinition("DB",                  "ROUTINES",        "ROUTINES",              "Db",                    "ROUTINE_SCHEMA",           83, 64 * 3,    253, 1, 0),
        new MySqlColumnDefinition("NAME",                "ROUTINES",        "ROUTINES",              "Name",                  "ROUTINE_NAME",             83, 64 * 3,    253, 1, 0),
        new MySqlColumnDefinition("TYPE",                "ROUTINES",        "ROUTINES",              "Type",                  "ROUTINE_TYPE",             83, 9 * 3,     253, 1, 0),
        new MySqlColumnDefinition("DEFINER",             "ROUTINES",        "ROUTINES",              "Definer",               "DEFINER",                  83, 77 * 3,    253, 1, 0),
        new MySqlColumnDefinition("MODIFIED",            "ROUTINES",        "ROUTINES",              "Modified",              "LAST_ALTERED",             63,          19,     12, 1, 0),
        new MySqlColumnDefinition("CREATED",             "ROUTINES",        "ROUTINES",              "Created",               "CREATED",                  63,          19,     12, 1, 0),
        new MySqlColumnDefinition("SECURITY_TYPE",       "ROUTINES",        "ROUTINES",              "Security_type",         "SECURITY_TYPE",            83, 7 * 3,     253, 1, 0),
        new MySqlColumnDefinition("COMMENT",             "ROUTINES",        "ROUTINES",              "Comment",               "ROUTINE_COMMENT",          83, 65535 * 9, 253, 1, 0),
        new MySqlColumnDefinition("CHARACTER_SET_CLIENT","ROUTINES",        "ROUTINES",              "character_set_client",  "CHARACTER_SET_CLIENT",     83, 32 * 3,    253, 1, 0),
        new MySqlColumnDefinition("COLLATION_CONNECTION","ROUTINES",        "ROUTINES",              "collation_connection",  "COLLATION_CONNECTION",     83, 32 * 3,    253, 1, 0),
        new MySqlColumnDefinition("DATABASE_COLLATION",  "ROUTINES",        "ROUTINES",              "Database Collation",    "DATABASE_COLLATION",       83, 32 * 3,    253, 1, 0)
    };

    /**
     * Holds the same eleven entries as ROUTINE_COLUMNS, value for value, but as a separate array
     * of separate objects, so replacing an element of one array leaves the other untouched.
     */
    public static MySqlColumnDefinition[] ROUTINE_COLUMNS_COPY = new MySqlColumnDefinition[] {
        new MySqlColumnDefinition("DB",                  "ROUTINES",        "ROUTINES",              "Db",                    "ROUTINE_SCHEMA",           83, 64 * 3,    253, 1, 0),
        new MySqlColumnDefinition("NAME",                "ROUTINES",        "ROUTINES",              "Name",                  "ROUTINE_NAME",             83, 64 * 3,    253, 1, 0),
        new MySqlColumnDefinition("TYPE",                "ROUTINES",        "ROUTINES",              "Type",                  "ROUTINE_TYPE",             83, 9 * 3,     253, 1, 0),
        new MySqlColumnDefinition("DEFINER",             "ROUTINES",        "ROUTINES",              "Definer",               "DEFINER",                  83, 77 * 3,    253, 1, 0),
        new MySqlColumnDefinition("MODIFIED",            "ROUTINES",        "ROUTINES",              "Modified",              "LAST_ALTERED",             63,          19,     12, 1, 0),
        new MySqlColumnDefinition("CREATED",             "ROUTINES",        "ROUTINES",              "Created",               "CREATED",                  63,          19,     12, 1, 0),
        new MySqlColumnDefinition("SECURITY_TYPE",       "ROUTINES",        "ROUTINES",              "Security_type",         "SECURITY_TYPE",            83, 7 * 3,     253, 1, 0),
        new MySqlColumnDefinition("COMMENT",             "ROUTINES",        "ROUTINES",              "Comment",               "ROUTINE_COMMENT",          83, 65535 * 9, 253, 1, 0),
        new MySqlColumnDefinition("CHARACTER_SET_CLIENT","ROUTINES",        "ROUTINES",              "character_set_client",  "CHARACTER_SET_CLIENT",     83, 32 * 3,    253, 1, 0),
        new MySqlColumnDefinition("COLLATION_CONNECTION","ROUTINES",        "ROUTINES",              "collation_connection",  "COLLATION_CONNECTION",     83, 32 * 3,    253, 1, 0),
        new MySqlColumnDefinition("DATABASE_COLLATION",  "ROUTINES",        "ROUTINES",              "Database Collation",    "DATABASE_COLLATION",       83, 32 * 3,    253, 1, 0)
    };

    /**
     * Eighteen columns, of which only Name and Comment have 1 in the ninth slot. The numeric
     * columns use 63, type 8 and length 21, and the three time columns use 63, type 12 and length
     * 19. Row_format is the only string column here whose length, 30, is not written as a product.
     */
    public static MySqlColumnDefinition[] TABLES_COLUMNS = new MySqlColumnDefinition[] {
        new MySqlColumnDefinition("NAME",                "TABLES",          "TABLES",                "Name",                  "TABLE_NAME",               83, 64 * 3,    253, 1, 0),
        new MySqlColumnDefinition("ENGINE",              "TABLES",          "TABLES",                "Engine",                "ENGINE",                   83, 64 * 3,    253, 0, 0),
        new MySqlColumnDefinition("VERSION",             "TABLES",          "TABLES",                "Version",               "VERSION",                  63,          21,      8, 0, 0),
        new MySqlColumnDefinition("ROW_FORMAT",          "TABLES",          "TABLES",                "Row_format",            "ROW_FORMAT",               83, 30,        253, 0, 0),
        new MySqlColumnDefinition("ROWS",                "TABLES",          "TABLES",                "Rows",                  "TABLE_ROWS",               63,          21,      8, 0, 0),
        new MySqlColumnDefinition("AVG_ROW_LENGTH",      "TABLES",          "TABLES",                "Avg_row_length",        "AVG_ROW_LENGTH",           63,          21,      8, 0, 0),
        new MySqlColumnDefinition("DATA_LENGTH",         "TABLES",          "TABLES",                "Data_length",           "DATA_LENGTH",              63,          21,      8, 0, 0),
        new MySqlColumnDefinition("MAX_DATA_LENGTH",     "TABLES",          "TABLES",                "Max_data_length",       "MAX_DATA_LENGTH",          63,          21,      8, 0, 0),
        new MySqlColumnDefinition("INDEX_LENGTH",        "TABLES",          "TABLES",                "Index_length",          "INDEX_LENGTH",             63,          21,      8, 0, 0),
        new MySqlColumnDefinition("DATA_FREE",           "TABLES",          "TABLES",                "Data_free",             "DATA_FREE",                63,          21,      8, 0, 0),
        new MySqlColumnDefinition("AUTO_INCREMENT",      "TABLES",          "TABLES",                "Auto_increment",        "AUTO_INCREMENT",           63,          21,      8, 0, 0),
        new MySqlColumnDefinition("CREATE_TIME",         "TABLES",          "TABLES",                "Create_time",           "CREATE_TIME",              63,          19,     12, 0, 0),
        new MySqlColumnDefinition("UPDATE_TIME",         "TABLES",          "TABLES",                "Update_time",           "UPDATE_TIME",              63,          19,     12, 0, 0),
        new MySqlColumnDefinition("CHECK_TIME",          "TABLES",          "TABLES",                "Check_time",            "CHECK_TIME",               63,          19,     12, 0, 0),
        new MySqlColumnDefinition("COLLATION",           "TABLES",          "TABLES",                "Collation",             "TABLE_COLLATION",          83, 32 * 3,    253, 0, 0),
        new MySqlColumnDefinition("CHECKSUM",            "TABLES",          "TABLES",                "Checksum",              "CHECKSUM",                 63,          21,      8, 0, 0),
        new MySqlColumnDefinition("CREATE_OPTIONS",      "TABLES",          "TABLES",                "Create_options",        "CREATE_OPTIONS",           83, 255 * 3,   253, 0, 0),
        new MySqlColumnDefinition("COMMENT",             "TABLES",          "TABLES",                "Comment",               "TABLE_COMMENT",            83, 2048 * 3,  253, 1, 0)
    };


    /**
     * The type is written as 0xfd here and in several arrays below; 0xfd is 253, the value the
     * earlier arrays write in decimal, so both spellings yield identical definitions. Only
     * Variable_name has 1 in the ninth slot.
     */
    public static MySqlColumnDefinition[] VARIABLES_COLUMNS = new MySqlColumnDefinition[]{
        new MySqlColumnDefinition("VARIABLE_NAME", "VARIABLES",         "VARIABLES",         "Variable_name",        "VARIABLE_NAME",            83, 64 * 3,   0xfd, 1, 0 ),
        new MySqlColumnDefinition("VALUE",         "VARIABLES",         "VARIABLES",         "Value",                "VARIABLE_VALUE",           83, 1024 * 3, 0xfd, 0, 0 )
    };

    /**
     * Level and Message follow the empty-name pattern with 33 and 31. Code differs: 63, type 0x03
     * (3), length 4 and 0xa1 (161) as flags, a word holding bit 1 and bit 0x80 alongside bit 0x20.
     */
    public static MySqlColumnDefinition[] WARNING_COLUMNS = new MySqlColumnDefinition[]{
        new MySqlColumnDefinition( "LEVEL", "", "", "Level",    "", 33, 7 * 3, 0xfd, 1, 31 ),
        new MySqlColumnDefinition( "CODE",  "", "", "Code",     "", 63, 4, 0x03, 0xa1, 0 ),
        new MySqlColumnDefinition( "MESSAGE", "", "", "Message",  "", 33, 512 * 3, 0xfd, 1, 31 )
    };

    /**
     * Same shape as VARIABLES_COLUMNS except that both table slots hold SESSION, so the two arrays
     * differ only in the table names they report.
     */
    public static MySqlColumnDefinition[] SESSION_VARIABLES_COLUMNS = new MySqlColumnDefinition[]{
        new MySqlColumnDefinition("VARIABLE_NAME", "SESSION",         "SESSION",         "Variable_name",        "VARIABLE_NAME",            83, 64 * 3,   0xfd, 1, 0 ),
        new MySqlColumnDefinition("VALUE",         "SESSION",         "SESSION",         "Value",                "VARIABLE_VALUE",           83, 1024 * 3, 0xfd, 0, 0 )
    };

    /**
     * Five string columns with identical settings, 83, length 64 * 3 = 192, type 253 and 1 in the
     * ninth slot, differing only in names; the trailing comma adds no element.
     */
    public static MySqlColumnDefinition[] PLUGINS_COLUMNS = new MySqlColumnDefinition[]{
        new MySqlColumnDefinition("PLUGIN_NAME",   "PLUGINS",         "PLUGINS",         "Name",                 "PLUGIN_NAME",              83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("PLUGIN_STATUS", "PLUGINS",         "PLUGINS",         "Status",               "PLUGIN_STATUS",            83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("PLUGIN_TYPE",   "PLUGINS",         "PLUGINS",         "Type",                 "PLUGIN_TYPE",              83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("PLUGIN_LIBRARY","PLUGINS",         "PLUGINS",         "Library",              "PLUGIN_LIBRARY",           83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("PLUGIN_LICENSE","PLUGINS",         "PLUGINS",         "License",              "PLUGIN_LICENSE",           83, 64 * 3, 0xfd, 1, 0 ),
    };

    /**
     * Six columns whose first and fifth slots hold the mixed-case display names themselves instead
     * of upper-case names, unlike the other arrays; each column shares the settings 83, 192, 253
     * and 1.
     */
    public static MySqlColumnDefinition[] ENGINES_COLUMNS = new MySqlColumnDefinition[]{
        new MySqlColumnDefinition("Engine",        "ENGINES",         "ENGINES",         "Engine",                "Engine",              83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("Support",       "ENGINES",         "ENGINES",         "Support",               "Support",             83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("Comment",       "ENGINES",         "ENGINES",         "Comment",               "Comment",             83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("Transactions",  "ENGINES",         "ENGINES",         "Transactions",          "Transactions",        83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("XA",            "ENGINES",         "ENGINES",         "XA",                    "XA",                  83, 64 * 3, 0xfd, 1, 0 ),
        new MySqlColumnDefinition("Savepoints",    "ENGINES",         "ENGINES",         "Savepoints",            "Savepoints",          83, 64 * 3, 0xfd, 1, 0 )
    };

    /**
     * One numeric column, 63 with type 8 and length 21, whose first and fourth slots both come
     * from ColumnNames.NUMERIC_COLUMN, so changing that constant renames the column wherever this
     * array is used.
     */
    public static MySqlColumnDefinition[] DYNAMIC_NAMED_COLUMNS = new MySqlColumnDefinition[] {
        new MySqlColumnDefinition(ColumnNames.NUMERIC_COLUMN, "",     "",                      ColumnNames.NUMERIC_COLUMN, "", 63,     21,      8, 0, 0)
    };

    /**
     * One column with an empty first slot and help in the fourth, pairing 63 with type 253 and
     * length 10.
     */
    public static MySqlColumnDefinition[] HELP_COLUMNS = new MySqlColumnDefinition[] {
        new MySqlColumnDefinition("",                    "",                "",                      "help",                  "", 63,     10,      253, 0, 0)
    };

    /**
     * Builds all nine candidate definitions on every call, then returns a subset, so each call
     * hands back new objects. Default and Collation carry 0 in the ninth slot, the others 1.
     */
    public static MySqlColumnDefinition[] columnsMetadata(boolean verbose) {
        MySqlColumnDefinition field = new MySqlColumnDefinition("FIELD", "COLUMNS", "COLUMNS", "Field", "COLUMN_NAME", 83, 64 * 3, 253, 1, 0);
        // Type and Default share the length 65535 * 9 = 589815, the same as the routine Comment
        // column.
        MySqlColumnDefinition type = new MySqlColumnDefinition("TYPE", "COLUMNS", "COLUMNS", "Type", "COLUMN_TYPE", 83, 65535 * 9, 253, 1, 0);
        MySqlColumnDefinition nullCol = new MySqlColumnDefinition("NULL", "COLUMNS", "COLUMNS", "Null", "IS_NULLABLE", 83, 3 * 3, 253, 1, 0);
        MySqlColumnDefinition key = new MySqlColumnDefinition("KEY", "COLUMNS", "COLUMNS", "Key", "COLUMN_KEY", 83, 3 * 3, 253, 1, 0);
        MySqlColumnDefinition defaultCol = new MySqlColumnDefinition("DEFAULT", "COLUMNS", "COLUMNS", "Default", "COLUMN_DEFAULT", 83, 65535 * 9, 253, 0, 0);
        MySqlColumnDefinition extra = new MySqlColumnDefinition("EXTRA", "COLUMNS", "COLUMNS", "Extra", "EXTRA", 83, 27 * 3, 253, 1, 0);
        MySqlColumnDefinition collation = new MySqlColumnDefinition("COLLATION", "COLUMNS", "COLUMNS", "Collation", "COLLATION_NAME", 83, 32 * 3, 253, 0, 0);
        MySqlColumnDefinition privileges = new MySqlColumnDefinition("PRIVILEGES", "COLUMNS", "COLUMNS", "Privileges", "PRIVILEGES", 83, 80 * 3, 253, 1, 0);
        MySqlColumnDefinition comment = new MySqlColumnDefinition("COMMENT", "COLUMNS", "COLUMNS", "Comment", "COLUMN_COMMENT", 83, 1024 * 3, 253, 1, 0);
        if (verbose) {
            // Collation sits between Type and Null only in this form, so every later column shifts
            // by one: Null is the fourth entry here but the third in the six-column form, which
            // also drops Privileges and Comment.
            return new MySqlColumnDefinition[]{field, type, collation, nullCol, key, defaultCol, extra, privileges, comment};
        }
        return new MySqlColumnDefinition[]{field, type, nullCol, key, defaultCol, extra};
    }

    /**
     * Returns one definition whose first, fourth and fifth slots come straight from the arguments,
     * with SCHEMATA fixed in both table slots. The value passed as fieldType lands in the sixth
     * slot, the one columnsFromMetaData fills with a charset id, while the type stays 253 and the
     * length 192.
     */
    public static MySqlColumnDefinition[] schemataMetadata(String metadataSchemaTable, String schema, String sName, int fieldType ) {
        return new MySqlColumnDefinition[]{
            new MySqlColumnDefinition( metadataSchemaTable, "SCHEMATA", "SCHEMATA", schema, sName, fieldType, 64 * 3, 253, 1, 0 )
        };
    }

    /**
     * The name column is always first and takes its names from the caller; the verbose form
     * appends a fixed TABLE_TYPE column, giving two entries instead of one, both with 83, 192, 253
     * and 1.
     */
    public static MySqlColumnDefinition[] tableNamesMetadata( boolean verbose, String tableNameColumn, String tableTitle, String tableNameExpression ) {
        MySqlColumnDefinition tableName = new MySqlColumnDefinition( tableNameColumn, "TABLE_NAMES", "TABLE_NAMES", tableTitle, tableNameExpression, 83, 64 * 3, 253, 1, 0 );
        if (!verbose) {
            return new MySqlColumnDefinition[]{ tableName };
        }
        return new MySqlColumnDefinition[]{
            tableName,
            new MySqlColumnDefinition( "TABLE_TYPE", "TABLE_NAMES", "TABLE_NAMES", "TABLE_TYPE", "TABLE_TYPE", 83, 64 * 3, 253, 1, 0 )
        };
    }

    /**
     * Shortcut for columnMetadata with 83 in the sixth slot, the value most fixed string columns
     * above carry.
     */
    public static MySqlColumnDefinition[] stringColumnMetadata( String name ) {
        return columnMetadata( name, 83 );
    }

    /**
     * Returns a one-element array with name in the first and fourth slots, empty table and origin
     * names, length 28, type 253, no flag bits and 31 in the tenth slot; only the sixth slot
     * varies, taken from fieldType.
     */
    public static MySqlColumnDefinition[] columnMetadata( String name, int fieldType ) {
        return new MySqlColumnDefinition[]{ new MySqlColumnDefinition( name, "", "", name, "", fieldType, 28, 253, 0, 31 ) };
    }

    /**
     * SQL_MODE is matched regardless of case, so sql_mode also takes the special branch, and a
     * null name throws NullPointerException at equalsIgnoreCase. Any other name falls through to
     * columnMetadata and keeps its length of 28.
     */
    public static MySqlColumnDefinition[] variableMetadata( String name, int fieldType ) {
        if (name.equalsIgnoreCase("SQL_MODE")) {
            // This branch ignores fieldType: the column is reported as @@SQL_MODE with 33 in the
            // sixth slot and length 62 * 3 = 186.
            return new MySqlColumnDefinition[]{ new MySqlColumnDefinition( "SQL_MODE", "", "", "@@SQL_MODE", "", 33, 62 * 3, 253, 0, 31) };
        }
        return columnMetadata( name, fieldType );
    }

    /**
     * Converts each ColumnInfo from meta into one definition, in the same order, so the result has
     * as many entries as getColumnInfos returned. The charset argument becomes each column's
     * charset except for type 252, and it also supplies the multiplier for type 253 lengths.
     */
    public static MySqlColumnDefinition[] columnsFromMetaData(ColumnDefinition meta, int charset) throws ProtocolException {
        ColumnInfo[] cInfo = null;
        // Any exception from getColumnInfos, checked or unchecked, is handed to
        // ErrorFactory.create, and what that builds is thrown in place of the original.
        try {
            cInfo = meta.getColumnInfos();
        } catch (Exception e) {
            throw ErrorFactory.create((Throwable) e);
        }

        // A null array yields an empty array instead of null, so a caller that gets a return value
        // can iterate it without a null check.
        if (cInfo == null) {
            return new MySqlColumnDefinition[]{};
        }

        MySqlColumnDefinition[] columnDefinitions = new MySqlColumnDefinition[cInfo.length];
        for (int j = 0; j < columnDefinitions.length; j++) {
            // The label fills the first, fourth and fifth slots, and the value from getDescription
            // fills both table slots.
            String columnName = cInfo[j].getDefaultLabel();
            int columnType = MySqlTypes.fromTypeCode( cInfo[j].getMaxLength() );
            String tableName = cInfo[j].getDescription();
            int len = cInfo[j].getDecimalDigits();
            // Only type 253 lengths are scaled by the charset's maximum character length: a length
            // of 10 with a maximum of 3 becomes 30. When Charsets.byId returns null for the id,
            // the length stays 10.
            if (columnType == 253) {
                Charsets cs = Charsets.byId(charset);
                if (cs != null) {
                    len *= cs.getMaxCharLength();
                }
            }
            // This position goes unchanged into the tenth slot.
            int position = cInfo[j].getPosition();

            boolean notNull = ((ColumnDefinition) cInfo[j]).isRequired();
            boolean autoIncrement = cInfo[j].isAutoIncrement();
            boolean calculated = cInfo[j].isCalculated();

            // The flag word is built by OR: a required, auto-increment, calculated column ends
            // with 1 | 2 | 0x200 | 4 = 0x207 (519), and a column with none of these stays 0.
            int flags = 0;

            if (notNull) {
                flags |= 1;
            }
            if (autoIncrement) {
                flags |= 2;
            }
            if (calculated) {
                flags |= 0x200;
            }
            // Auto-increment adds bit 4 on top of bit 2 above, so such a column carries both;
            // since OR is idempotent, reordering these blocks leaves the result unchanged.
            if (autoIncrement) {
                flags |= 4;
            }

            // binary columns use charset 63 for this column only
            int columnCharset = charset;
            // Type 252 is not scaled by the block above, so its length stays as read, and bit 0x80
            // is ORed onto whatever flags are already set.
            if (columnType == 252) {
                flags |= 0x80;
                columnCharset = 63;
            }

            // The override lives in columnCharset, declared inside the loop, so the argument stays
            // untouched and the next column starts again from it.
            columnDefinitions[j] = new MySqlColumnDefinition(columnName, tableName, tableName, columnName, columnName, columnCharset, len, columnType, flags, position);
        }

        return columnDefinitions;
    }

    /**
     * Builds one definition from the named parameters TableName, ColumnName, ColumnSize,
     * MySqlDataType, IsNullable and IsKey of a Request. The table name fills both table slots and
     * the column name the first, fourth and fifth.
     */
    public static MySqlColumnDefinition columnFromRecord(Request nv, int alias, int charwidth )  throws ProtocolException {
        // trimOrDefault is given an empty string as its fallback; tName and cName refer to the
        // same strings as tableName and columnName.
        String tableName  = StringUtils.trimOrDefault( nv.getParameter( "TableName" ), "" );
        String tName = tableName;
        String columnName = StringUtils.trimOrDefault( nv.getParameter( "ColumnName" ), "" );
        String cName = columnName;
        // toInt is given 0 as its fallback, and the type name is resolved through
        // MySqlTypes.fromTypeName.
        int columnSize = StringUtils.toInt( nv.getParameter( "ColumnSize" ), 0);
        String dataType = StringUtils.trimOrDefault( nv.getParameter( "MySqlDataType" ), "");
        int    dType = MySqlTypes.fromTypeName( dataType );
        // Types 15, 253 and 254 have their size multiplied by charwidth: a ColumnSize of 20 with
        // charwidth 3 gives 60, while any other type keeps 20.
        if (dType == 15 || dType == 253 || dType == 254) {
            columnSize = columnSize * charwidth;
        }
        int flags = 0;
        boolean isNullable = StringUtils.toBoolean( nv.getParameter( "IsNullable" ), false );
        // If toBoolean returns its false fallback, bit 1 is set, the same bit columnsFromMetaData
        // sets for required columns.
        if (!isNullable) {
            flags |= 1;
        }

        boolean isKey = StringUtils.toBoolean( nv.getParameter( "IsKey" ), false);
        // A key column gets 2, 4 and 0x200 at once; together with the required bit the word is
        // 0x207 (519), the value columnsFromMetaData gives a required auto-increment calculated
        // column.
        if (isKey) {
            flags = flags | 2 | 4 | 0x200;
        }
        // alias fills the sixth slot, where columnsFromMetaData puts a charset id, and the tenth
        // slot is always 5 instead of a value read from the record.
        return new MySqlColumnDefinition( columnName, tableName, tName, columnName, cName, alias, columnSize, dType, flags, 5 );
    }
}
