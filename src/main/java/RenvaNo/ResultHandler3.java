/*
 * Contract for a result set handler: columns can be set or read, a principal applied, and rows
 * read from a ResultSet.
 */
package RenvaNo;

import java.sql.ResultSet;

/**
 * Reads and handles result set.
 */
public interface ResultHandler3 {
	void apply(Principal principal) throws Exception;

	void setColumns(ColumnDefinition[] columns);

	ColumnDefinition[] getColumns();

	String getQueryText() throws Exception;

	void readFrom(ResultSet resultSet) throws Exception;
}
