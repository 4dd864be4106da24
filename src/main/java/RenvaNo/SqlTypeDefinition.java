package RenvaNo;

import java.util.Hashtable;

/**
 * SQL type definition.
 */
public class SqlTypeDefinition implements Duplicable
{
    //#region Methods

    /**
     * Retrieves the CLR data type for this definition.
     *
     * @return CLR data type.
     */
    public String getClrType()
        throws Exception
    {
        // sqlType must be non-null, because mapSqlType calls toUpperCase on it.
        return SqlTypeDefinition.mapSqlType(this.sqlType);
    }

    //#endregion

    //#region Static Methods

    /**
     * Builds a hashtable of SQL data types mapped to CLR data types.
     *
     * @return A hashtable containing all the SQL data types as keys and the corresponding CLR data types as values.
     * */
    private static Hashtable<String, String> buildTypeMap()
    {
        // The shared map is filled once, on first use, under its own lock; the size check keeps
        // later calls from filling it again.
        synchronized (_typeMap)
        {
            if (_typeMap.size() == 0)
            {
                _typeMap.put("BIT", "bool");

                _typeMap.put("TINYINT", "int");
                _typeMap.put("SMALLINT", "int");
                _typeMap.put("INT", "int");
                _typeMap.put("INTEGER", "int");
                _typeMap.put("DOUBLE", "double");
                _typeMap.put("BIGINT", "long");

                _typeMap.put("FLOAT", "double");
                // DECIMAL maps to "decimal" but NUMERIC maps to "double", and BINARY and VARBINARY
                // keep separate names.
                _typeMap.put("DECIMAL", "decimal");
                _typeMap.put("NUMERIC", "double");

                _typeMap.put("DATE", "datetime");
                _typeMap.put("TIME", "datetime");
                _typeMap.put("TIMESTAMP", "datetime");
                _typeMap.put("DATETIME", "datetime");

                _typeMap.put("VARCHAR", "string");
                _typeMap.put("TEXT", "string");
                _typeMap.put("NVARCHAR", "string");
                _typeMap.put("LONGTEXT", "string");
                _typeMap.put("CHAR", "string");
                _typeMap.put("UUID", "string");

                _typeMap.put("BINARY", "binary");
                _typeMap.put("VARBINARY", "varbinary");
            }
        }

        return _typeMap;
    }

    /**
     * Converts an input SQL data type to a CLR data type.
     *
     * @sqlType SQL data type.
     * @return The name of the converted CLR data type.
     */
    private static String mapSqlType(String type)
        throws Exception
    {
        // Matching ignores case: "varchar" and "VarChar" both give "string". A name that is not in
        // the map, such as "MONEY" or the default empty sqlType, throws a parser error.
        type = type.toUpperCase();

        if (SqlTypeDefinition.buildTypeMap().containsKey(type))
            return SqlTypeDefinition.buildTypeMap().get(type);
        else
            throw ParserErrorFactory.create("The value [{0}] is not valid as a data type.", type);
    }

    //#endregion

    //#region Inherited Methods

    /**
     * Creates a copy of this <c>SqlTypeDefinition</c> instance.
     *
     * @return A new <c>SqlTypeDefinition</c> object that is a copy of this instance.
     */
    @Override
    public Object clone()
    {
        SqlTypeDefinition result = new SqlTypeDefinition();

        // Every field except comment is copied; the copy's comment stays null.
        result.name = this.name;
        result.description = this.description;
        result.defaultValue = this.defaultValue;
        result.sqlType = this.sqlType;
        result.collation = this.collation;
        result.nullable = this.nullable;
        result.identity = this.identity;
        result.primaryKey = this.primaryKey;
        result.precision = this.precision;
        result.rawValue = this.rawValue;

        return result;
    }

    //#endregion

    //#region Fields

    private static final Hashtable<String, String> _typeMap = new Hashtable<String, String>();

    public String name = "";
    public String description = "";
    public String defaultValue = null;
    public String sqlType = "";
    public String collation = "";
    public boolean nullable = true;
    public boolean identity = false;
    public boolean primaryKey = false;
    public String precision = "";
    public String rawValue = null;
    public String comment = null;

    //#endregion

}
