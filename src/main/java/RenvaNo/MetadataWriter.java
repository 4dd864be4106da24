/*
 * Declares write callbacks for database metadata: table columns, index entries, routines, tables,
 * views, triggers, blob parts, events, names, grants and status records. None of these has
 * behaviour here; each implementation decides how a record is written.
 */
package RenvaNo;

public interface MetadataWriter {

    /**
     * Several column details arrive as separate arrays, and this signature does not require them
     * to have matching lengths, so an implementation cannot assume they do.
     */
    public void writeColumns(String catName, String schemaName, String tableName, String colName, boolean[] nullFlags, String[] options, boolean[] flags, int[] indices, String[] sqlTypes);

    public void writeIndexEntry(String indexName, int indexType);

    public void writeRoutine(String catName, String schemaName, String routineName, String specificName, String language, int returnCode, String content, String[] tags, String typeFlags, int paramCount);

    public void writeTable(int ddlType, String level, String info, String tableName, String schemaName, String catName, int num, String params, long keyNames, String indexDdl, boolean[] writable);

    public void writeView(int indexNo, String buffer);

    public void writeTrigger(int indexNo, String owner, String defn);

    public void writeBlobPart(int indexNo, byte[] index, int num, String val);

    public void writeEvent(byte[] status, String dtdesc, String owner, String type, boolean[] val0);

    public void writeName(String value);

    /**
     * grantSize is passed apart from the grantObjects array, and the signature does not tie the
     * two together.
     */
    public void writeGrants(int grantSize, String[] grantObjects, String catName, String objectName, String objectType, String privileges);

    public void writeStatus(int val0, String val1, String val2, String val3, String val4, String val5, long val6, byte[] val7);

}
