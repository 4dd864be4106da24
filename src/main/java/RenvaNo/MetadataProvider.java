/*
 * Lookup of columns, tables, views and function privilege entries filtered by catalog, schema and
 * table name, plus the current catalog and schema.
 */
package RenvaNo;

public interface MetadataProvider
{
    ColumnDefinition[] getColumns(String catalog, String schema, String tableName) throws Exception;
    TableInfo[]        getTables(String catalog, String schema, String tableName) throws Exception;
    TableInfo[]        getViews(String catalog, String schema, String tableName) throws Exception;
    TablePrivilegeInfo[] getFunctions(String catalog, String schema, String tableName) throws Exception;

    String getCatalog();
    String getSchema();
}
