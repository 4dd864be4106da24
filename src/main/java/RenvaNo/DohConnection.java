/*
 * Sends DNS queries over HTTP through the inherited client and forwards client callbacks to an
 * optional listener. setActive applies the configured timeout and starts a fresh table of pending
 * buffers. sendQuery shapes the request according to the configured method. sendChunk then hands
 * the request bytes to the configuration's deliverResponse, keyed by remote host and port, before
 * polling the client. The callbacks pass the remote host and port along with their data.
 */
package RenvaNo;

import java.util.Hashtable;

class DohConnection extends HttpClientBase implements DnsTransport {
   private DohSettings config = null;
   /**
    * Stays null unless the listener given to the constructor is a ResultWriter3.
    */
   private ResultWriter3 listener = null;
   /**
    * Maps "host:port" keys to byte accumulators; every setActive call replaces it with an empty
    * table.
    */
   private Hashtable pendingMessages = new Hashtable();
   private boolean active = false;

   public DohConnection(Object listener, Object source, DohSettings config) {
      super(null, source);
      super.setKeepAlive(true);
      this.config = config;
      if (listener instanceof ResultWriter3) {
         this.listener = (ResultWriter3)listener;
      }

   }

   @Override
   public boolean isActive() {
      return this.active;
   }

   @Override
   public void setActive(boolean value) {
      // Only a second activation while already active is rejected. Deactivating, or activating
      // from inactive, reapplies the configured timeout and discards any pending buffers.
      if (this.isActive() && value) {
         throw new CryptoException(104, "Control is already Active.");
      } else {
         super.setTimeout(this.config.getTimeout());
         this.active = value;
         this.pendingMessages = new Hashtable();
      }
   }

   @Override
   public void sendQuery(byte[] data) throws CryptoException {
      // A null or empty query sends nothing.
      if (data != null && data.length != 0) {
         int dataLen = data.length;
         // Method 0 sends the raw message as the request body, with the message media type as both
         // the content type and the accept value.
         if (this.config.getMethod() == 0) {
            super.setUrl(this.config.getUrl());
            super.setRequestBody(data, 0, dataLen);
            super.setContentType("application/dns-message");
            super.setAccept("application/dns-message");
            super.setHttpMethod(2);
         } else if (this.config.getMethod() == 1) {
            // Method 1 puts the message in the dns query parameter as base64url and strips
            // trailing '=' characters from the whole URL.
            super.setUrl(ByteCodec.stripTrailing(this.config.getUrl() + "?dns=" + ByteCodec.encodeBase64Url(data), new char[]{'='}));
            super.setAccept("application/dns-message");
            super.setHttpMethod(1);
         } else if (this.config.getMethod() == 2) {
            // Method 2 uses the message bytes only for the emptiness check above and builds the
            // query string from the configured name and type instead.
            super.setUrl(this.config.getUrl() + "?name=" + this.config.getName() + "&ct=application/dns-json&do=false&cd=1&type=" + this.config.getType());
            super.setHttpMethod(1);
         }

         // The built request bytes are passed on together with the client's current remote host
         // and port.
         this.sendChunk(super.getRequestData(), super.getRemoteHost(), super.getRemotePort());
      }
   }

   private void sendChunk(byte[] chunk, String messageKey, int channelIdx) {
      // Keying by host and port gives each target its own accumulator; for example, host "h" and
      // port 443 use the key "h:443".
      String mapKey = messageKey + ":" + channelIdx;
      ByteAccumulator entry;
      if (!this.pendingMessages.containsKey(mapKey)) {
         entry = new ByteAccumulator();
         FileUtils.putValue(this.pendingMessages, mapKey, entry);
      } else {
         entry = (ByteAccumulator)FileUtils.getValue(this.pendingMessages, mapKey);
      }

      // After a previous call has completed, its clear leaves this accumulator empty, so
      // deliverResponse receives exactly the bytes appended now.
      entry.append(chunk);
      this.config.deliverResponse(entry.toByteArray(), messageKey, channelIdx);

      try {
         super.poll(false, false);
      } catch (CryptoException e) {
      }

      // Clearing after the poll keeps the accumulator and its map entry for reuse by the next
      // chunk to the same host and port.
      entry.clear();
   }

   @Override
   public void onMessage(int rowIndex, String columnName) {
      // Each callback is dropped when no ResultWriter3 listener was supplied.
      if (this.listener != null) {
         this.listener.writeRowLabel(rowIndex, columnName);
      }

   }

   @Override
   public void onText(String value) {
      if (this.listener != null) {
         // Host and port are read from the client when the callback runs, so they match its
         // current remote target.
         this.listener.writeRowValue(super.getRemoteHost(), super.getRemotePort(), value);
      }

   }

   @Override
   public void onData(byte[] fileData, String fileType, String fileUrl, String fileName, boolean[] flags) {
      if (this.listener != null) {
         this.listener.writeFileContent(super.getRemoteHost(), super.getRemotePort(), fileData, fileType, fileUrl, fileName, flags);
      }

   }

   @Override
   public void interrupt() {
      super.interruptRequest();
   }

   @Override
   public void doEvents() {
      super.processEvents();
   }

   @Override
   public void reset() {
      super.resetConnection();
   }
}
