/*
 * Declares write callbacks, beyond those inherited from ValueWriter, that each take one record's
 * fields as plain arguments and return nothing, so what happens to the values is left to the
 * implementing class.
 */
package RenvaNo;

public interface AttributeWriter extends ValueWriter
{
    public void writeNamedEntry(
        String cellValue, 
        int columnIndex, 
        String indexName);
    
    public void writeProperty(String key, String value);
    
    public void writeAttribute(
        String statusKey, 
        String statusName, 
        String state);
    
    public void writeReference(
        String parentName, 
        String columnName, 
        String sourceName);
    
    /**
     * Unlike its neighbours, this callback carries a numeric charCount as a long next to the
     * string fields.
     */
    public void writeSizedEntry(
    	String schemaName, 
    	String catalogName, 
    	String objectName, 
    	String expectedCode, 
    	String restrictedCode, 
    	long charCount);
    
    public void writeDetailed(
		String columnName,
    	long charCount,
		String baseType, 
		String FKName, 
		String referenceName,
		String length,
		String precision,
		String scale,
		String defaultValue);
    
	public void writeNumbered(int cellIndex, String scope);
    public void writeCode(int cellIndex);
    public void writeSpan(int cellIndex, long rowIndex, int columnIndex, String key);
    public void writeHeader(int columnIndex);
    /**
     * The flags come as one boolean array, so a single call carries several flags for the same
     * key.
     */
    public void writeFlags(String key, boolean[] caseSensitiveFlags);
}
