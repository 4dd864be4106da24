package RenvaNo;

// Metadata of a column as a value extractor or schema reader describes it: its type name.
public class ColumnDescriptor {
	public String typeName;
}
