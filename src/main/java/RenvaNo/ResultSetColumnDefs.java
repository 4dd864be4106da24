package RenvaNo;

class ResultSetColumnDefs {

    public static ColumnDefinition2[] CHARACTER_SET_COLUMNS = new ColumnDefinition2[] {
        new ColumnDefinition2("CHARSET",             "CHARACTER_SETS", "CHARACTER_SETS", "Charset",           "CHARACTER_SET_NAME",     83, 32 * 3,    253, 1, 0),
        new ColumnDefinition2("DESCRIPTION",         "CHARACTER_SETS", "CHARACTER_SETS", "Description",       "DESCRIPTION",            83, 60 * 3,    253, 1, 0),
        new ColumnDefinition2("DEFAULT_COLLATION",   "CHARACTER_SETS", "CHARACTER_SETS", "Default collation", "DEFAULT_COLLATE_NAME",   83, 32 * 3,    253, 1, 0),
        new ColumnDefinition2("MAXLEN",              "CHARACTER_SETS", "CHARACTER_SETS", "Maxlen",            "MAXLEN",                 63,      3,      8, 1, 0)
    };

    public static ColumnDefinition2[] COLLATION_COLUMNS =  new ColumnDefinition2[] {
        new ColumnDefinition2("COLLATION",           "COLLATIONS",      "COLLATIONS",            "Collation",   "COLLATION_NAME",           83, 32 * 3,    253, 1, 0),
        new ColumnDefinition2("CHARSET",             "COLLATIONS",      "COLLATIONS",            "Charset",     "CHARACTER_SET_NAME",       83, 32 * 3,    253, 1, 0),
        new ColumnDefinition2("ID",                  "COLLATIONS",      "COLLATIONS",            "Id",          "ID",                       63,     11,      8, 1, 0),
        new ColumnDefinition2("DEFAULT",             "COLLATIONS",      "COLLATIONS",            "Default",     "IS_DEFAULT",               83,  3 * 3,    253, 1, 0),
        new ColumnDefinition2("COMPILED",            "COLLATIONS",      "COLLATIONS",            "Compiled",    "IS_COMPILED",              83,  3 * 3,    253, 1, 0),
        new ColumnDefinition2("SORTLEN",             "COLLATIONS",      "COLLATIONS",            "Sortlen",     "SORTLEN",                  63,      3,      8, 1, 0)
    };


    public static ColumnDefinition2[] TABLE_COLUMNS =  new ColumnDefinition2[] {
        new ColumnDefinition2("TABLE",               "",                "",                      "Table",         "", 33, 64 * 3, 253, 1, 31),
        new ColumnDefinition2("CREATE TABLE",        "",                "",                      "Create Table",  "", 33, 1024 * 3, 253, 1, 31)
    };

    public static ColumnDefinition2[] STATISTICS_COLUMNS = new ColumnDefinition2[] {
        new ColumnDefinition2("TABLE",               "STATISTICS",      "STATISTICS",            "Table",         "TABLE_NAME",               33, 64 * 3, 253, 1, 0),
        new ColumnDefinition2("NON_UNIQUE",          "STATISTICS",      "STATISTICS",            "Non_unique",    "NON_UNIQUE",               63, 1, 8, 1, 0),
        new ColumnDefinition2("KEY_NAME",            "STATISTICS",      "STATISTICS",            "Key_name",      "INDEX_NAME",               33, 64 * 3, 253, 1, 0),
        new ColumnDefinition2("SEQ_IN_INDEX",        "STATISTICS",      "STATISTICS",            "Seq_in_index",  "SEQ_IN_INDEX",             33, 2, 8, 1, 0),
        new ColumnDefinition2("COLUMN_NAME",         "STATISTICS",      "STATISTICS",            "Column_name",   "COLUMN_NAME",              33, 64 * 3, 253, 1, 0),
        new ColumnDefinition2("COLLATION",           "STATISTICS",      "STATISTICS",            "Collation",     "COLLATION",                33, 3, 253, 0, 0),
        new ColumnDefinition2("CARDINALITY",         "STATISTICS",      "STATISTICS",            "Cardinality",   "CARDINALITY",              63, 21, 8, 0, 0),
        new ColumnDefinition2("SUB_PART",            "STATISTICS",      "STATISTICS",            "Sub_part",      "SUB_PART",                 63, 3, 8, 0, 0),
        new ColumnDefinition2("PACKED",              "STATISTICS",      "STATISTICS",            "Packed",        "PACKED",                   33, 30, 253, 0, 0),
        new ColumnDefinition2("NULL",                "STATISTICS",      "STATISTICS",            "Null",          "NULLABLE",                 33, 9, 253, 1, 0),
        new ColumnDefinition2("INDEX_TYPE",          "STATISTICS",      "STATISTICS",            "Index_type",    "INDEX_TYPE",               33, 16 * 3, 253, 1, 0),
        new ColumnDefinition2("COMMENT",             "STATISTICS",      "STATISTICS",            "Comment",       "COMMENT",                  33, 16 * 3, 253, 0, 0),
        new ColumnDefinition2("INDEX_COMMENT",       "STATISTICS",      "STATISTICS",            "Index_comment", "INDEX_COMMENT",            33, 1024 * 3, 253, 1, 0),
    };


    public static ColumnDefinition2[] ROUTINE_COLUMNS = new ColumnDefinition2[] {
        new ColumnDefinition2("DB",                  "ROUTINES",        "ROUTINES",              "Db",                    "ROUTINE_SCHEMA",           83, 64 * 3,    253, 1, 0),
        new ColumnDefinition2("NAME",                "ROUTINES",        "ROUTINES",              "Name",                  "ROUTINE_NAME",             83, 64 * 3,    253, 1, 0),
        new ColumnDefinition2("TYPE",                "ROUTINES",        "ROUTINES",              "Type",                  "ROUTINE_TYPE",             83, 9 * 3,     253, 1, 0),
        new ColumnDefinition2("DEFINER",             "ROUTINES",        "ROUTINES",              "Definer",               "DEFINER",                  83, 77 * 3,    253, 1, 0),
        new ColumnDefinition2("MODIFIED",            "ROUTINES",        "ROUTINES",              "Modified",              "LAST_ALTERED",             63,          19,     12, 1, 0),
        new ColumnDefinition2("CREATED",             "ROUTINES",        "ROUTINES",              "Created",               "CREATED",                  63,          19,     12, 1, 0),
        new ColumnDefinition2("SECURITY_TYPE",       "ROUTINES",        "ROUTINES",              "Security_type",         "SECURITY_TYPE",            83, 7 * 3,     253, 1, 0),
        new ColumnDefinition2("COMMENT",             "ROUTINES",        "ROUTINES",              "Comment",               "ROUTINE_COMMENT",          83, 65535 * 9, 253, 1, 0),
        new ColumnDefinition2("CHARACTER_SET_CLIENT","ROUTINES",        "ROUTINES",              "character_set_client",  "CHARACTER_SET_CLIENT",     83, 32 * 3,    253, 1, 0),
        new ColumnDefinition2("COLLATION_CONNECTION","ROUTINES",        "ROUTINES",              "collation_connection",  "COLLATION_CONNECTION",     83, 32 * 3,    253, 1, 0),
        new ColumnDefinition2("DATABASE_COLLATION",  "ROUTINES",        "ROUTINES",              "Database Collation",    "DATABASE_COLLATION",       83, 32 * 3,    253, 1, 0)
    };

    public static ColumnDefinition2[] ROUTINE_COLUMNS_COPY = new ColumnDefinition2[] {
        new ColumnDefinition2("DB",                  "ROUTINES",        "ROUTINES",              "Db",                    "ROUTINE_SCHEMA",           83, 64 * 3,    253, 1, 0),
        new ColumnDefinition2("NAME",                "ROUTINES",        "ROUTINES",              "Name",                  "ROUTINE_NAME",             83, 64 * 3,    253, 1, 0),
        new ColumnDefinition2("TYPE",                "ROUTINES",        "ROUTINES",              "Type",                  "ROUTINE_TYPE",             83, 9 * 3,     253, 1, 0),
        new ColumnDefinition2("DEFINER",             "ROUTINES",        "ROUTINES",              "Definer",               "DEFINER",                  83, 77 * 3,    253, 1, 0),
        new ColumnDefinition2("MODIFIED",            "ROUTINES",        "ROUTINES",              "Modified",              "LAST_ALTERED",             63,          19,     12, 1, 0),
        new ColumnDefinition2("CREATED",             "ROUTINES",        "ROUTINES",              "Created",               "CREATED",                  63,          19,     12, 1, 0),
        new ColumnDefinition2("SECURITY_TYPE",       "ROUTINES",        "ROUTINES",              "Security_type",         "SECURITY_TYPE",            83, 7 * 3,     253, 1, 0),
        new ColumnDefinition2("COMMENT",             "ROUTINES",        "ROUTINES",              "Comment",               "ROUTINE_COMMENT",          83, 65535 * 9, 253, 1, 0),
        new ColumnDefinition2("CHARACTER_SET_CLIENT","ROUTINES",        "ROUTINES",              "character_set_client",  "CHARACTER_SET_CLIENT",     83, 32 * 3,    253, 1, 0),
        new ColumnDefinition2("COLLATION_CONNECTION","ROUTINES",        "ROUTINES",              "collation_connection",  "COLLATION_CONNECTION",     83, 32 * 3,    253, 1, 0),
        new ColumnDefinition2("DATABASE_COLLATION",  "ROUTINES",        "ROUTINES",              "Database Collation",    "DATABASE_COLLATION",       83, 32 * 3,    253, 1, 0)
    };

    public static ColumnDefinition2[] TABLES_COLUMNS = new ColumnDefinition2[] {
        new ColumnDefinition2("NAME",                "TABLES",          "TABLES",                "Name",                  "TABLE_NAME",               83, 64 * 3,    253, 1, 0),
        new ColumnDefinition2("ENGINE",              "TABLES",          "TABLES",                "Engine",                "ENGINE",                   83, 64 * 3,    253, 0, 0),
        new ColumnDefinition2("VERSION",             "TABLES",          "TABLES",                "Version",               "VERSION",                  63,          21,      8, 0, 0),
        new ColumnDefinition2("ROW_FORMAT",          "TABLES",          "TABLES",                "Row_format",            "ROW_FORMAT",               83, 30,        253, 0, 0),
        new ColumnDefinition2("ROWS",                "TABLES",          "TABLES",                "Rows",                  "TABLE_ROWS",               63,          21,      8, 0, 0),
        new ColumnDefinition2("AVG_ROW_LENGTH",      "TABLES",          "TABLES",                "Avg_row_length",        "AVG_ROW_LENGTH",           63,          21,      8, 0, 0),
        new ColumnDefinition2("DATA_LENGTH",         "TABLES",          "TABLES",                "Data_length",           "DATA_LENGTH",              63,          21,      8, 0, 0),
        new ColumnDefinition2("MAX_DATA_LENGTH",     "TABLES",          "TABLES",                "Max_data_length",       "MAX_DATA_LENGTH",          63,          21,      8, 0, 0),
        new ColumnDefinition2("INDEX_LENGTH",        "TABLES",          "TABLES",                "Index_length",          "INDEX_LENGTH",             63,          21,      8, 0, 0),
        new ColumnDefinition2("DATA_FREE",           "TABLES",          "TABLES",                "Data_free",             "DATA_FREE",                63,          21,      8, 0, 0),
        new ColumnDefinition2("AUTO_INCREMENT",      "TABLES",          "TABLES",                "Auto_increment",        "AUTO_INCREMENT",           63,          21,      8, 0, 0),
        new ColumnDefinition2("CREATE_TIME",         "TABLES",          "TABLES",                "Create_time",           "CREATE_TIME",              63,          19,     12, 0, 0),
        new ColumnDefinition2("UPDATE_TIME",         "TABLES",          "TABLES",                "Update_time",           "UPDATE_TIME",              63,          19,     12, 0, 0),
        new ColumnDefinition2("CHECK_TIME",          "TABLES",          "TABLES",                "Check_time",            "CHECK_TIME",               63,          19,     12, 0, 0),
        new ColumnDefinition2("COLLATION",           "TABLES",          "TABLES",                "Collation",             "TABLE_COLLATION",          83, 32 * 3,    253, 0, 0),
        new ColumnDefinition2("CHECKSUM",            "TABLES",          "TABLES",                "Checksum",              "CHECKSUM",                 63,          21,      8, 0, 0),
        new ColumnDefinition2("CREATE_OPTIONS",      "TABLES",          "TABLES",                "Create_options",        "CREATE_OPTIONS",           83, 255 * 3,   253, 0, 0),
        new ColumnDefinition2("COMMENT",             "TABLES",          "TABLES",                "Comment",               "TABLE_COMMENT",            83, 2048 * 3,  253, 1, 0)
    };


    public static ColumnDefinition2[] VARIABLES_COLUMNS = new ColumnDefinition2[]{
        new ColumnDefinition2("VARIABLE_NAME", "VARIABLES",         "VARIABLES",         "Variable_name",        "VARIABLE_NAME",            83, 64 * 3,   0xfd, 1, 0 ),
        new ColumnDefinition2("VALUE",         "VARIABLES",         "VARIABLES",         "Value",                "VARIABLE_VALUE",           83, 1024 * 3, 0xfd, 0, 0 )
    };

    public static ColumnDefinition2[] WARNING_COLUMNS = new ColumnDefinition2[]{
        new ColumnDefinition2( "LEVEL", "", "", "Level",    "", 33, 7 * 3, 0xfd, 1, 31 ),
        new ColumnDefinition2( "CODE",  "", "", "Code",     "", 63, 4, 0x03, 0xa1, 0 ),
        new ColumnDefinition2( "MESSAGE", "", "", "Message",  "", 33, 512 * 3, 0xfd, 1, 31 )
    };

    public static ColumnDefinition2[] SESSION_VARIABLES_COLUMNS = new ColumnDefinition2[]{
        new ColumnDefinition2("VARIABLE_NAME", "SESSION",         "SESSION",         "Variable_name",        "VARIABLE_NAME",            83, 64 * 3,   0xfd, 1, 0 ),
        new ColumnDefinition2("VALUE",         "SESSION",         "SESSION",         "Value",                "VARIABLE_VALUE",           83, 1024 * 3, 0xfd, 0, 0 )
    };

    public static ColumnDefinition2[] PLUGINS_COLUMNS = new ColumnDefinition2[]{
        new ColumnDefinition2("PLUGIN_NAME",   "PLUGINS",         "PLUGINS",         "Name",                 "PLUGIN_NAME",              83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("PLUGIN_STATUS", "PLUGINS",         "PLUGINS",         "Status",               "PLUGIN_STATUS",            83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("PLUGIN_TYPE",   "PLUGINS",         "PLUGINS",         "Type",                 "PLUGIN_TYPE",              83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("PLUGIN_LIBRARY","PLUGINS",         "PLUGINS",         "Library",              "PLUGIN_LIBRARY",           83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("PLUGIN_LICENSE","PLUGINS",         "PLUGINS",         "License",              "PLUGIN_LICENSE",           83, 64 * 3, 0xfd, 1, 0 ),
    };

    public static ColumnDefinition2[] ENGINES_COLUMNS = new ColumnDefinition2[]{
        new ColumnDefinition2("Engine",        "ENGINES",         "ENGINES",         "Engine",                "Engine",              83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("Support",       "ENGINES",         "ENGINES",         "Support",               "Support",             83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("Comment",       "ENGINES",         "ENGINES",         "Comment",               "Comment",             83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("Transactions",  "ENGINES",         "ENGINES",         "Transactions",          "Transactions",        83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("XA",            "ENGINES",         "ENGINES",         "XA",                    "XA",                  83, 64 * 3, 0xfd, 1, 0 ),
        new ColumnDefinition2("Savepoints",    "ENGINES",         "ENGINES",         "Savepoints",            "Savepoints",          83, 64 * 3, 0xfd, 1, 0 )
    };

    public static ColumnDefinition2[] DYNAMIC_NAMED_COLUMNS = new ColumnDefinition2[] {
        new ColumnDefinition2(ColumnNames.NUMERIC_COLUMN, "",     "",                      ColumnNames.NUMERIC_COLUMN, "", 63,     21,      8, 0, 0)
    };

    public static ColumnDefinition2[] HELP_COLUMNS = new ColumnDefinition2[] {
        new ColumnDefinition2("",                    "",                "",                      "help",                  "", 63,     10,      253, 0, 0)
    };

    public static ColumnDefinition2[] columnsMetadata(boolean verbose) {
        ColumnDefinition2 field = new ColumnDefinition2("FIELD", "COLUMNS", "COLUMNS", "Field", "COLUMN_NAME", 83, 64 * 3, 253, 1, 0);
        ColumnDefinition2 type = new ColumnDefinition2("TYPE", "COLUMNS", "COLUMNS", "Type", "COLUMN_TYPE", 83, 65535 * 9, 253, 1, 0);
        ColumnDefinition2 nullCol = new ColumnDefinition2("NULL", "COLUMNS", "COLUMNS", "Null", "IS_NULLABLE", 83, 3 * 3, 253, 1, 0);
        ColumnDefinition2 key = new ColumnDefinition2("KEY", "COLUMNS", "COLUMNS", "Key", "COLUMN_KEY", 83, 3 * 3, 253, 1, 0);
        ColumnDefinition2 defaultCol = new ColumnDefinition2("DEFAULT", "COLUMNS", "COLUMNS", "Default", "COLUMN_DEFAULT", 83, 65535 * 9, 253, 0, 0);
        ColumnDefinition2 extra = new ColumnDefinition2("EXTRA", "COLUMNS", "COLUMNS", "Extra", "EXTRA", 83, 27 * 3, 253, 1, 0);
        ColumnDefinition2 collation = new ColumnDefinition2("COLLATION", "COLUMNS", "COLUMNS", "Collation", "COLLATION_NAME", 83, 32 * 3, 253, 0, 0);
        ColumnDefinition2 privileges = new ColumnDefinition2("PRIVILEGES", "COLUMNS", "COLUMNS", "Privileges", "PRIVILEGES", 83, 80 * 3, 253, 1, 0);
        ColumnDefinition2 comment = new ColumnDefinition2("COMMENT", "COLUMNS", "COLUMNS", "Comment", "COLUMN_COMMENT", 83, 1024 * 3, 253, 1, 0);
        if (verbose) {
            return new ColumnDefinition2[]{field, type, collation, nullCol, key, defaultCol, extra, privileges, comment};
        }
        return new ColumnDefinition2[]{field, type, nullCol, key, defaultCol, extra};
    }

    public static ColumnDefinition2[] schemataMetadata(String metadataSchemaTable, String schema, String sName, int fieldType ) {
        return new ColumnDefinition2[]{
            new ColumnDefinition2( metadataSchemaTable, "SCHEMATA", "SCHEMATA", schema, sName, fieldType, 64 * 3, 253, 1, 0 )
        };
    }

    public static ColumnDefinition2[] tableNamesMetadata( boolean verbose, String tableNameColumn, String tableTitle, String tableNameExpression ) {
        ColumnDefinition2 tableName = new ColumnDefinition2( tableNameColumn, "TABLE_NAMES", "TABLE_NAMES", tableTitle, tableNameExpression, 83, 64 * 3, 253, 1, 0 );
        if (!verbose) {
            return new ColumnDefinition2[]{ tableName };
        }
        return new ColumnDefinition2[]{
            tableName,
            new ColumnDefinition2( "TABLE_TYPE", "TABLE_NAMES", "TABLE_NAMES", "TABLE_TYPE", "TABLE_TYPE", 83, 64 * 3, 253, 1, 0 )
        };
    }

    public static ColumnDefinition2[] stringColumnMetadata( String name ) {
        return columnMetadata( name, 83 );
    }

    public static ColumnDefinition2[] columnMetadata( String name, int fieldType ) {
        return new ColumnDefinition2[]{ new ColumnDefinition2( name, "", "", name, "", fieldType, 28, 253, 0, 31 ) };
    }

    public static ColumnDefinition2[] variableMetadata( String name, int fieldType ) {
        if (name.equalsIgnoreCase("SQL_MODE")) {
            return new ColumnDefinition2[]{ new ColumnDefinition2( "SQL_MODE", "", "", "@@SQL_MODE", "", 33, 62 * 3, 253, 0, 31) };
        }
        return columnMetadata( name, fieldType );
    }

    public static ColumnDefinition2[] columnsFromMetaData(ColumnDefinition meta, int charset) throws ProtocolException {
        ColumnInfo[] cInfo = null;
        try {
            cInfo = meta.getColumnInfos();
        } catch (Exception e) {
            throw ErrorFactory.create((Throwable) e);
        }

        if (cInfo == null) {
            return new ColumnDefinition2[]{};
        }

        ColumnDefinition2[] columnDefinitions = new ColumnDefinition2[cInfo.length];
        for (int j = 0; j < columnDefinitions.length; j++) {
            String columnName = cInfo[j].getDefaultLabel();
            int columnType = MySqlTypes.fromTypeCode( cInfo[j].getMaxLength() );
            String tableName = cInfo[j].getDescription();
            int len = cInfo[j].getDecimalDigits();
            if (columnType == 253) {
                Charsets cs = Charsets.byId(charset);
                if (cs != null) {
                    len *= cs.getMaxCharLength();
                }
            }
            int position = cInfo[j].getPosition();

            boolean notNull = !cInfo[j].isUnique();
            boolean autoIncrement = cInfo[j].isAutoIncrement();
            boolean calculated = cInfo[j].isCalculated();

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
            if (autoIncrement) {
                flags |= 4;
            }

            // binary columns use charset 63 for this column only
            int columnCharset = charset;
            if (columnType == 252) {
                flags |= 0x80;
                columnCharset = 63;
            }

            columnDefinitions[j] = new ColumnDefinition2(columnName, tableName, tableName, columnName, columnName, columnCharset, len, columnType, flags, position);
        }

        return columnDefinitions;
    }

    public static ColumnDefinition2 columnFromRecord(Request nv, int alias, int charwidth )  throws ProtocolException {
        String tableName  = StringUtils.trimOrDefault( nv.getParameter( "TableName" ), "" );
        String tName = tableName;
        String columnName = StringUtils.trimOrDefault( nv.getParameter( "ColumnName" ), "" );
        String cName = columnName;
        int columnSize = StringUtils.toInt( nv.getParameter( "ColumnSize" ), 0);
        String dataType = StringUtils.trimOrDefault( nv.getParameter( "MySqlDataType" ), "");
        int    dType = MySqlTypes.fromTypeName( dataType );
        if (dType == 15 || dType == 253 || dType == 254) {
            columnSize = columnSize * charwidth;
        }
        int flags = 0;
        boolean isNullable = StringUtils.toBoolean( nv.getParameter( "IsNullable" ), false );
        if (!isNullable) {
            flags |= 1;
        }

        boolean isKey = StringUtils.toBoolean( nv.getParameter( "IsKey" ), false);
        if (isKey) {
            flags = flags | 2 | 4 | 0x200;
        }
        return new ColumnDefinition2( columnName, tableName, tName, columnName, cName, alias, columnSize, dType, flags, 5 );
    }
}
