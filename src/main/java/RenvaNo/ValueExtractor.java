package RenvaNo;

// Gets one column's value out of a row, and describes that column.
public interface ValueExtractor {
	Object extract(ServerContext context, PropertyBag row) throws Exception;

	ColumnDescriptor getDescriptor(ServerContext context) throws Exception;
}
