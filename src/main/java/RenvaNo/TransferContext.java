/*
 * Adapts the transfer client base for this connector. It supplies the state object and lazily
 * created row, column and table buffers, refuses six configuration properties, and forwards
 * progress and transfer events to the listener when that listener is a BoxConnectorApi.
 */
package RenvaNo;

import java.util.Vector;

public class TransferContext extends TransferClientBase<TransferItem, Object, TransferState> {
   private Vector rowBuffer = new Vector();
   private Vector columnBuffer = new Vector();
   private Vector tableBuffer = new Vector();
   /**
    * Stays null when the constructor receives a listener of another type, and the two callbacks
    * then do nothing.
    */
   private BoxConnectorApi listener = null;

   @Override
   protected TransferState createState() {
      return new TransferState();
   }

   @Override
   protected Vector getRowBuffer() {
      // If the field has been set to null, a new empty Vector replaces it on the next access
      // rather than returning null.
      if (this.rowBuffer == null) {
         this.rowBuffer = new Vector();
      }

      return this.rowBuffer;
   }

   @Override
   protected Vector getColumnBuffer() {
      if (this.columnBuffer == null) {
         this.columnBuffer = new Vector();
      }

      return this.columnBuffer;
   }

   @Override
   protected Vector getTableBuffer() {
      if (this.tableBuffer == null) {
         this.tableBuffer = new Vector();
      }

      return this.tableBuffer;
   }

   // these properties are rejected for this connector
   @Override
   protected String validateConfigProperty(PropertyRequest request) throws CryptoException {
      // Matching uses isNamed. For example, StorageClass throws CryptoException 202 with the given
      // name in the message, while any other name goes on to the base validation.
      if (!request.isNamed("EnableTransferAcceleration") && !request.isNamed("UseTransferAcceleration") && !request.isNamed("StorageClass") && !request.isNamed("ProductToken") && !request.isNamed("UserToken") && !request.isNamed("UseServerSideEncryption")) {
         return super.validateConfigProperty(request);
      } else {
         throw new CryptoException(202, "Unknown config property name \"" + request.getName() + "\".");
      }
   }

   public TransferContext(Object listener, Object options) {
      super(listener, options, 1);
      if (listener instanceof BoxConnectorApi) {
         this.listener = (BoxConnectorApi)listener;
      }

   }

   @Override
   public void onBlockProgress(int bytesDone, int bytesTotal, boolean[] cancel) {
      if (this.listener != null) {
         this.listener.onBlockProgress(bytesDone, bytesTotal, cancel);
      }

   }

   @Override
   public void onTransferEvent(int transferType, String path, String downloadUrl, long size, String status, String message, String signature) {
      if (this.listener != null) {
         this.listener.onTransferEvent(transferType, path, downloadUrl, size, status, message, signature);
      }

   }
}
