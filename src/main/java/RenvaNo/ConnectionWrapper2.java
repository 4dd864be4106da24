package RenvaNo;

public class ConnectionWrapper2 implements PropertyStore {
   public ConnectionWrapper2 (SharePointConnection4 connection) {
      this.connection = connection;
   }
   @Override
   public String getValue (String name) {
      return connection.getCachedValue (name);
   }
   @Override
   public void setValue (String name, String value) {
      try {
         connection.setCachedValue (name, value);
      }
      catch (Exception dismissed) {
         // ignore
      }
   }
   @Override
   public SharePointConnection4 getContext() {
      return connection;
   }
   private SharePointConnection4 connection;
}
