/*
 * Answers list and search calls by creating a fresh ListEnumerator for each call, pointing it at
 * the current owner context, and returning its result. The owner comes from the constructor
 * through the parent class. setConnection can replace the owner, and calls made after that use the
 * new one.
 */
package RenvaNo;

class ListEnumeratorDelegate
  extends DelegatingDatabase
  implements ListSource
{
  public ListEnumeratorDelegate(SharePointContext owner, SchemaConnection delegate)
  {
    super(owner, delegate);
  }
  
  @Override
  public ListResult listItems(ResultHolder columnMap)
    throws Exception
  {
    // A new enumerator per call means no enumerator state carries over from one call to the next.
    ListEnumerator listEnumerator = new ListEnumerator();
    listEnumerator.setConnection(this.owner);
    return listEnumerator.listItems(columnMap);
  }
  
  @Override
  public ListResult findItems(SiteContext item)
    throws Exception
  {
    ListEnumerator listEnumerator = new ListEnumerator();
    listEnumerator.setConnection(this.owner);
    return listEnumerator.findItems(item);
  }
  
  @Override
  public ListResult findItems(ResultHolder columnMap)
    throws Exception
  {
    ListEnumerator listEnumerator = new ListEnumerator();
    listEnumerator.setConnection(this.owner);
    return listEnumerator.findItems(columnMap);
  }
  
  @Override
  public void setConnection(SharePointContext listEnumerator)
  {
    this.owner = listEnumerator;
  }
}
