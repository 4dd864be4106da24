package RenvaNo;

// A column of a table's schema as the query planner reads it (ColumnDefinition implements it).
public interface TableColumn {
	int getLength();

	String getProperty(String name);
}
