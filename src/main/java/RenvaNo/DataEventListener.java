/*
 * Callback interface that receives data bytes and column descriptions by index and name.
 */
package RenvaNo;

public interface DataEventListener {
    void onData(byte[] jsonData);
    
    void onColumn(int index, String name);
    
    void onColumnDetail(int index, String name, int dataType, String typeName, String catalog, String schema, int length);
}
