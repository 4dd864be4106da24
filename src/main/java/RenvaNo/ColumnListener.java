/*
 * Receives callbacks for an error code with its text, raw message bytes, and each described
 * column.
 */
package RenvaNo;

public interface ColumnListener {
    public void onError(int code, String error);
    public void onData(byte[] messageBytes);
    public void onColumn(int index, String schema, int dataType, String table, String columnName, String columnLabel, int length);
}
