/*
 * Adds write callbacks to RecordWriter for table, column, index, constraint and option metadata,
 * each passed as plain arguments. Several take arrays of flags, sizes or names alongside scalar
 * values.
 */
package RenvaNo;

/** Writes results for a table or view schema list. */
public interface TableWriter extends RecordWriter
{
	/**
	 * key, isArray, arraySize and synonym are arrays, while schema, dataType, columnName and
	 * encoding are single values.
	 */
	void writeFieldMeta(
		String schema,
		String dataType,
		String columnName,
		int encoding,
		int[] key,
		boolean[] isArray,
		int[] arraySize,
		String[] synonym);

	void writeTableMeta(
		String schema,
		String dataType,
		String objectType,
		String objectName,
		String description,
		boolean[] key,
		String[] synonym,
		boolean[] isArray,
		int[] arraySize,
		String[] typeName);

	/**
	 * writeIndex, writeFlags, writeAlias and writeComment all take the schema and a position as
	 * their first two arguments.
	 */
	void writeIndex(String schema, int position, String columnName);

	void writeFlags(String schema, int position, boolean[] flags);

	void writeAlias(String schema, int position, String alias);

	void writeComment(String schema, int position, String comment);

	/**
	 * scale is an int while length and precision are strings; charCount is a long.
	 */
	void writeConstraint(
		String schema,
		int position,
		String dataType,
		String columnName,
		String tableName,
		String length,
		String precision,
		int scale,
		String remarks,
		long charCount,
		String reference,
		boolean[] flags);
	
	void writeBinary(String targetType, int precision, byte[] value, int maximumLength, String name); 
	
	/**
	 * Writes Name attribute.
	 * @param value The Name value
	 */
	void writeName(String value);
	
	void writeChoices(
			String dataType,
			int position,
			String[] choices,
			String synonym,
			String description,
			String arraySize,
			String defaultValue);
	
	/**
	 * Carries both a charCount and the raw blob bytes, together with the same descriptive strings
	 * that writeChoices takes.
	 */
	void writeSizedBlob(
		String dataType,
		int position,
		String encoding,
		String synonym,
		String description,
		String arraySize,
		String defaultValue,
		long charCount,
		byte[] blob);
	
	void writeOwner(String owner, String remarks, int decltype);

	void writeRelation(
		String schema,
		String encoding,
		String dataType,
		String columnName,
		String length,
		String precision,
		int scale,
		String expression,
		String[] defaultValues,
		String remarks,
		int position);
	
	/**
	 * encoding is passed as an int here, as in writeFieldMeta, but as a string in writeSizedBlob
	 * and writeRelation.
	 */
	void writeOption(String key, int encoding, String name, String value);
}
