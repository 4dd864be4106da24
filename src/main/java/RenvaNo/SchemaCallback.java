/*
 * Declares void callbacks that each receive one piece of schema metadata as strings, ints,
 * parallel arrays and byte arrays, such as a table, column, index, key, routine, parameter or
 * privilege. Nothing is returned, so implementors gather the data themselves. Nothing in the
 * interface fixes the order or the number of calls.
 */
package RenvaNo;

public interface SchemaCallback
{
    void onTable(String key, String value, String param, int count, int[] row,
            boolean[] caseSensitive, int[] items, String[] partitionKeys);

    void onColumn(String catalog, String schema, String table, String column,
            String index, boolean[] flags, String[] names, boolean[] params, int[] dbSource,
            String[] application);

    void onIndex(String catalog, String schema, int expressionType);

    void onKey(String schemaName, int i, String name);

    void onFlag(String schemaName, int i, boolean[] key);

    void onColumnName(String schemaName, int i, String it);

    void onRoutine(String catalog, String schemaName, String name, String code,
            String version, String parameters, int commandType, String sql, String[] connectByPart, String timeout,
            int concurrency);

    void onParameter(String catalog, int commandType, String schemaName, String rootPath,
            String commandIntent, String sql, String user, int position, String mode, long fetchSize, String order,
            boolean[] column);

    void onSequence(String catalog, int commandType, String schemaName);

    void onSpecific(String catalog, int commandType, String schemaName, String commandIntent);

    void onBinary(String catalog, int commandType, byte[] model, int commandIntent,
            String sql);

    void onTitle(String xml);

    void onAttribute(String catalog, byte[] commandIntent, String schemaName, String sql,
            String rootPath, boolean[] name);

    void onPrivilege(String catalog, String schemaName, String sql, int[] models,
            String[] connectByPart, String[] shape, String[] result);

    void onAlias(String catalogName, String schemaName);

    void onLabel(String schemaName, int dataTypeDiscriminator, String[] urls,
            String tblName, String header, String name, String dataSource);

    void onBlob(String schemaName, int label, String tblName,
            String header, String menuLabel, String name, String whereClause, long items, byte[] sql);
}
