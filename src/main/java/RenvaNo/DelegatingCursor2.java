/*
 * Extends DelegatingCursor with row-availability queries, forwarding them to the wrapped cursor
 * when it is a RowCursor and answering false otherwise.
 */
package RenvaNo;

public class DelegatingCursor2 extends DelegatingCursor implements RowCursor
{

	public DelegatingCursor2(ServerContext name, DataBlock block, CursorParent parent)
	{
		super(name, block, parent);
	}
	
	@Override
	public boolean hasMoreRows() throws Exception
	{
		if(inner instanceof RowCursor)
		{
			return ((RowCursor)inner).hasMoreRows();
		}
		return false;
	}
	
	@Override
	public boolean isAtEnd()
	{
		if(inner instanceof RowCursor)
		{
			return ((RowCursor)inner).isAtEnd();
		}
		return false;
	}
}
