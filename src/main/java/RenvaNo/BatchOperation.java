/*
 * A delegating cursor over a row stream that also records the result columns it was given.
 */
package RenvaNo;

public class BatchOperation
  extends DelegatingCursor
{
  public BatchOperation(ServerContext context, RowStream call, ResultColumn[] columns)
  {
    super(context, call);
    this.columns = columns;
  }
}
