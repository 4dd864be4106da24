package RenvaNo;

// Finds the column definition of a query column of a table (null if there is none).
public interface ColumnMapper {
	ColumnDefinition map(Principal table, QueryElement column) throws Exception;
}
