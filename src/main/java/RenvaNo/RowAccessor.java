package RenvaNo;

// Reads the values of the current row by column name or position.
public interface RowAccessor {
	TablePrivilegeInfo[] getColumns();

	Object getObject(String name, int type) throws Exception;

	Object getObjectAt(int index) throws Exception;
}
