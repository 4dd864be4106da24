/*
 * Handles each call by passing it unchanged to processCall.
 */
package RenvaNo;

class BatchCallHandler
  extends CallHandler
{
  @Override
  protected void handle(ColumnDefinition call)
    throws Exception
  {
    processCall(call);
  }
}
