/*
 * Callback contract for receiving the parts of a result. Each method takes one kind of item: row
 * counts, status text, messages and warnings, key-value pairs, flag arrays, full and binary
 * records, labels, indexes, named values, or numbered blocks that carry raw bytes.
 */
package RenvaNo;

public interface QueryHandler {
    void onRowCount(int recordCount);

    void onStatusText(int msgNo, String text);

    void onMessage(int classification, String message);

    void onKeyValue(String name, String value);

    void onDetail(int classification, String document, String documentCaption);

    void onFlags(String section, boolean[] value);

    void onFullRecord(String section, String columns, String entryName, String caption, String content, boolean signed);

    void onWarning(int classification, String message);

    void onBinaryRecord(byte[] content, String section, String row, String columns, boolean[] alternative);

    void onLabel(String label);

    void onIndex(int index);

    void onNamedValue(String name, int idx, String value);

    void onNamedIndex(String name, int idx, String value);

    void onBlock(int code, long id, int cnt, byte[] content);
}
