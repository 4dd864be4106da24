package RenvaNo;

// Base of the column types, identified by their type code.
abstract class ColumnType {
	protected int typeCode;
}
