/*
 * Forwards its RowReader calls to a wrapped reader, so subclasses override only the calls they
 * change. Each forward checks the delegate first. With no delegate, moves return false, lookups
 * return null, the column count is 0 and the row count is -1, while close and setHandler do
 * nothing. getPosition is never forwarded.
 */
package RenvaNo;

public abstract class DelegatingStream implements RowReader {
   protected RowReader delegate;

   protected DelegatingStream(RowReader baseReader) {
      this.delegate = baseReader;
   }

   /**
    * Leaves delegate null, so every call returns the null-delegate defaults until a subclass
    * assigns the field.
    */
   protected DelegatingStream() {
   }

   public RowReader getDelegate() {
      return this.delegate;
   }

   /**
    * Not forwarded: this returns -1 whatever the delegate's position is, unless a subclass
    * overrides it.
    */
   public int getPosition() throws Exception {
      return -1;
   }

   @Override
   public boolean next() throws Exception {
      return this.delegate != null ? this.delegate.next() : false;
   }

   @Override
   public boolean previous() throws Exception {
      return this.delegate != null ? this.delegate.previous() : false;
   }

   @Override
   public boolean moveTo(int col) throws Exception {
      return this.delegate != null ? this.delegate.moveTo(col) : false;
   }

   @Override
   public void close() throws Exception {
      if (this.delegate != null) {
         this.delegate.close();
      }

   }

   @Override
   public ColumnDefinition[] getColumns() throws Exception {
      return this.delegate != null ? this.delegate.getColumns() : null;
   }

   @Override
   public Object getObject(int col) throws Exception {
      return this.delegate != null ? this.delegate.getObject(col) : null;
   }

   @Override
   public Object getObject(int col, int offset) throws Exception {
      return this.delegate != null ? this.delegate.getObject(col, offset) : null;
   }

   @Override
   public int getColumnCount() {
      return this.delegate != null ? this.delegate.getColumnCount() : 0;
   }

   @Override
   public int getRowCount() throws Exception {
      return this.delegate != null ? this.delegate.getRowCount() : -1;
   }

   @Override
   public void setHandler(ObjectHandler oh) {
      if (this.delegate != null) {
         this.delegate.setHandler(oh);
      }

   }
}
