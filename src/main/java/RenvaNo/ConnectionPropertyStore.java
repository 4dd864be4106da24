/*
 * Exposes a SharePointContext's cached values as a PropertyStore: reads go straight to the
 * context's cache, and writes go to the same cache.
 */
package RenvaNo;

public class ConnectionPropertyStore implements PropertyStore {
   public ConnectionPropertyStore (SharePointContext connection) {
      this.connection = connection;
   }
   @Override
   public String getValue (String name) {
      return connection.getCachedValue (name);
   }
   @Override
   public void setValue (String name, String value) {
      // Any exception from the cache write is dropped, so setValue never fails towards its caller
      // and a rejected value is simply not stored.
      try {
         connection.setCachedValue (name, value);
      }
      catch (Exception dismissed) {
         // ignore
      }
   }
   @Override
   public SharePointContext getContext() {
      return connection;
   }
   private SharePointContext connection;
}
