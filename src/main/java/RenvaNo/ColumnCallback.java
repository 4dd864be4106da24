package RenvaNo;

// Told of each column a statement names as it is looked up in the tables it reads (table = the table it was found in).
public interface ColumnCallback {
	void foundColumn(DataContext context, Principal table, NamedSchemaElement column, ColumnDefinition definition);

	// a column could not be looked up; setResume[0] = true goes on with the next column
	void foundException(DataContext context, Principal table, NamedSchemaElement column, ServiceException e, boolean[] setResume);
}
