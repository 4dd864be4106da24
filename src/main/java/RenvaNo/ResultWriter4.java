/*
 * Declares four write callbacks for result rows, taking a cell index with strings, or schema, type
 * and column names with a code or bytes.
 */
package RenvaNo;

public interface ResultWriter4 
{
    public void writeIndexed(int cellIndex, String cellValue);
    public void writeRecord(
        String schemaName, 
        String vendorTypeName, 
        String columnName, 
        String code);
    public void writeBlob(
        String schemaName, 
        String vendorTypeName, 
        String columnName, 
        byte[] buffer);
    public void writeTagged(int cellIndex, String statusKey, String sourceName);
}
