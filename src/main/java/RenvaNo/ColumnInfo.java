package RenvaNo;

// Read-only view of a column's metadata; ColumnDefinition is the implementation.
public interface ColumnInfo extends ValueLookup {
	String getName();

	String getTypeName();

	String getDescription();

	String getDefaultLabel();

	int getMaxLength();

	int getDecimalDigits();

	int getPosition();

	boolean isUnique();

	boolean isAutoIncrement();

	boolean isCalculated();
}
