package RenvaNo;

// Flags of a statement execution (the pagingMode of a page provider): only the schema, only the first row.
public class ExecuteFlags {
	public static final int SCHEMA_ONLY = 1;
	public static final int SINGLE_ROW = 2;

	public static boolean isSchemaOnly(int flags) {
		return (flags & SCHEMA_ONLY) != 0;
	}

	public static boolean isSingleRow(int flags) {
		return (flags & SINGLE_ROW) != 0;
	}
}
