package RenvaNo;

// The rows a query produced, as a schema connection's createCursor returns them and a CursorParent opens a cursor over them.
public class DataBlock {
	private final QueryResult result;

	public DataBlock(QueryResult result) {
		this.result = result;
	}
}
